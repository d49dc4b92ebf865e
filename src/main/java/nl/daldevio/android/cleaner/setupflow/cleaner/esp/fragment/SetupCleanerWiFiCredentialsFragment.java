/*
 * WiFi password screen of the ESP setup. onCreateView wires the back button, and sends the next
 * button and the keyboard's done or next action to the same submit path. It also wires a checkbox
 * that toggles password visibility. onResume fills the title with the SSID held by the setup
 * handler and makes the fields visible. next() stores the typed password on the handler and then
 * advances the setup flow, but only when a password was entered and the host activity implements
 * ICleanerESPSetupHandler.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity.ICleanerESPSetupHandler;
import nl.daldevio.android.cleaner.ui.HWEditText;

/**
 * Fragment in which the user can enter his wifi credentials
 */
public class SetupCleanerWiFiCredentialsFragment extends EspSetupBaseFragment {

    private static final String TAG = SetupCleanerWiFiCredentialsFragment.class.getSimpleName();

    private TextView setupTitleView;
    private TextView setupSubtextView;
    private TextView nextButton;
    private ImageView exclamationView;
    private HWEditText passwordView;
    private CheckBox showPasswordButton;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The default Android Fragment method override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_cleaner_wifi_credentials,
            container, false);

        setRootView(root);

        ImageView backButton = (ImageView) root.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setImageResource(R.drawable.ic_back_chevron);
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Acts on release and consumes every touch, so one press gives one back;
                    // nothing happens if the fragment is detached.
                    if (MotionEvent.ACTION_UP == event.getAction() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
            });
        }
        backButton.setVisibility(View.VISIBLE);
        setupTitleView = (TextView) root.findViewById(R.id.titleSetup);

        setupSubtextView = (TextView) root.findViewById(R.id.setupDescription);

        exclamationView = (ImageView) root.findViewById(R.id.exclamation);

        passwordView = (HWEditText) root.findViewById(R.id.passwordWifiSetup);

        nextButton = (TextView) root.findViewById(R.id.buttonSetup);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before leaving so it does not stay open over the next
                // screen.
                hideKeyboard(getActivity());
                next();
            }
        });

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and next on the keyboard both submit; returning true consumes every editor
                // action, including ones that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(getActivity());
                    next();
                }
                return true;
            }
        });

        showPasswordButton = (CheckBox) root.findViewById(R.id.passwordShowButtonSetup);
        // Starts the checkbox in step with the field's current visibility, so the first toggle
        // changes it as the user expects.
        showPasswordButton.setChecked(passwordView.isShowPassword());
        showPasswordButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            passwordView.setPasswordVisibility(isChecked);
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume rather than in onCreateView, so the title picks up the SSID stored on
        // the handler when the screen shows; for an SSID of HomeNet, the string's format argument
        // is filled with HomeNet.
        setupTitleView.setText(getResources().getString(R.string.setup_cleaner_fill_in_wifi_password_title, getEspSetupHandler().getSSIDToConnectTo()));

        showPasswordField();
        showSubtext();
        showNextButton();
    }

    @Override
    protected void next() {
        // A null view or an empty password leaves the user on this screen with no message.
        if (passwordView != null && !passwordView.isEmpty()) {
            if (getActivity() instanceof ICleanerESPSetupHandler) {
                // The password is stored before advancing, so the handler already holds it when
                // the flow moves on.
                getEspSetupHandler().setWiFiPassword(passwordView.getText());
                getSetupFlowHandler().next();
            } else {
                Log.e(TAG, this.getClass().getSimpleName() + " is not in CleanerEspSetupActivity");
            }
        }
    }

    private void showPasswordField() {
        passwordView.setVisibility(View.VISIBLE);
    }

    private void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    private void showSubtext() {
        setupSubtextView.setVisibility(View.VISIBLE);
    }
}
