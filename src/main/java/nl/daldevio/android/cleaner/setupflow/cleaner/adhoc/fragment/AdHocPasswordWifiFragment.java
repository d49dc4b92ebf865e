/*
 * Collects the password for the home network picked earlier in the setup flow and hands it on.
 * Tapping the button, or the keyboard's done, go or next action, makes the button unclickable,
 * closes the keyboard and validates the input. A non-empty password, entered while the phone is
 * still joined to the cleaner's configuration network, is stored in the shared ad-hoc handler, and
 * the flow moves to its next step. Every other outcome re-enables the button and shows either an
 * inline error or the lost-connection dialog. Back navigation is allowed from view creation until
 * view destruction.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.CleanerWifiConfigurationService;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;

/**
 * {@link Fragment} to let the user enter the wifi password of the home network.
 */
public class AdHocPasswordWifiFragment extends AdHocSetupBaseFragment {

    private static final String TAG = AdHocPasswordWifiFragment.class.getSimpleName();
    private CheckBox showPasswordButton;

    /**
     * Sends the three keyboard submit actions through the button, so both paths share the same
     * clickability guard and validation. Returning false for any other action leaves it to the
     * default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = (textView, id, keyEvent) -> {
        switch (id) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                button.performClick();
                return true;
            default:
                return false;
        }
    };

    private CompoundButton.OnCheckedChangeListener showPasswordCheckedChangeListener = (compoundButton, isChecked) -> {
        editText.setPasswordVisibility(isChecked);
    };

    /**
     * The button is made unclickable before validation so repeated taps cannot submit twice. Each
     * failing branch of triggerValidation makes it clickable again. On success it stays
     * unclickable until the base class restores it when the view is destroyed.
     */
    private View.OnClickListener buttonOnClickListener = view -> {
        disableClickButton(button);
        triggerValidation();
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_cleaner_wifi_credentials, container, false);
        image = (ImageView) view.findViewById(R.id.setupImage);
        title = (TextView) view.findViewById(R.id.titleSetup);
        description = (TextView) view.findViewById(R.id.setupDescription);
        button = (Button) view.findViewById(R.id.setupButton);
        editText = (HWEditText) view.findViewById(R.id.passwordWifiSetup);
        // The field starts masked. The checkbox listener then shows or masks the text according to
        // its checked state.
        editText.setPasswordVisibility(false);
        errorText = (TextView) view.findViewById(R.id.errorTextSetup);
        exclamation = (ImageView) view.findViewById(R.id.exclamation);
        button = (Button) view.findViewById(R.id.buttonSetup);

        editText.setOnEditorActionListener(editorActionListener);
        showPasswordButton = (CheckBox) view.findViewById(R.id.passwordShowButtonSetup);
        showPasswordButton.setOnCheckedChangeListener(showPasswordCheckedChangeListener);

        button.setOnClickListener(buttonOnClickListener);

        description.setText(R.string.setup_device_password_wifi_description);
        button.setText(R.string.next);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adHocSetupHandler.setGoBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, not once at creation. The handler must already hold a
        // network by then, because calling getName on a null network would throw.
        title.setText(getString(R.string.setup_device_password_wifi_title, adHocSetupHandler.getWifiNetwork().getName()));
        showKeyboard(editText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adHocSetupHandler.setGoBack(false);
    }

    private void triggerValidation() {
        if (getActivity() != null) {
            Utils.closeKeyboard(getActivity(), editText);
            if (isPasswordValid()) {
                // The platform reports the SSID wrapped in double quotes when it decodes as text,
                // so the quotes are removed before comparing. For example, "home" with quotes
                // becomes home.
                String currentWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                if (currentWifi.equals(CleanerWifiConfigurationService.CONFIG_WIFI_SSID)) {
                    showLoadingProgress(null, getString(R.string.loading));
                    connectToNetwork();
                } else {
                    enableClickButton(button);
                    showLostConnectionMessageDialog();
                }
            } else {
                enableClickButton(button);
                showErrorInvalidPassword();
            }
        }
    }

    private String getPasswordRaw() {
        return editText.getText();
    }

    private boolean isPasswordValid() {
        // Only null and the empty string fail. The text is not trimmed, so a single space passes.
        return getPasswordRaw() != null && !getPasswordRaw().isEmpty();
    }

    private void connectToNetwork() {
        adHocSetupHandler.setWifiPassword(getPasswordRaw());
        setupFlowHandler.next();
    }

    private void showErrorInvalidPassword() {
        exclamation.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.dialog_title_invalid_password);
        wiggle(editText, errorText, exclamation, showPasswordButton);
    }
}
