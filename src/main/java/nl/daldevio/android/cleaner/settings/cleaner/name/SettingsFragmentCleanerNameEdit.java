/*
 * Lets the user type a new name for a cleaner and send it to the server, then returns the result
 * to the screen that opened it. onCreateView reads the current name, the gateway connection and
 * the auth gateway model from the arguments. onResume wires the listeners and simulates a tap so
 * the keyboard comes up. The button, or the keyboard's Done action, calls setDeviceName, which
 * checks the length, leaves without a request when the name is unchanged, or sends renameAppliance
 * behind a loading dialog. On success the app-wide connection and settings are updated when they
 * hold the same gateway, and the name and model go back as the activity result; on failure a
 * dialog offers a retry.
 */
package nl.daldevio.android.cleaner.settings.cleaner.name;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.BaseActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.settings.cleaner.overview.SettingsCleanerOverviewFragment;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

/**
 * The Fragment allowing editing of the cleaner name
 */
public class SettingsFragmentCleanerNameEdit extends BaseCleanerSettingsFragment {

    private static final String TAG = SettingsFragmentCleanerNameEdit.class.getSimpleName();

    /**
     * Result extra keys; the overview fragment only takes the new name when both of these extras
     * are present.
     */
    public static final String NEW_CLEANER_NAME_DATA_KEY = "new_cleaner_name_value_key";
    public static final String NEW_AUTH_GATEWAY_DATA_KEY = "new_auth_gateway_value_key";

    private AppCompatTextView errorText;
    private AppCompatEditText deviceEditName;

    /**
     * Name received in the arguments; setDeviceName compares the typed text against it to skip a
     * rename that changes nothing.
     */
    private String currentDeviceName;
    private ImageView backButton;

    private ImageView deviceIcon;
    private AppCompatTextView deviceTitle;
    private AppCompatTextView deviceDescription;
    private AppCompatButton button;

    /**
     * Spinner shown while a rename request runs; it is dismissed on success, on error and when the
     * view is destroyed.
     */
    private MaterialDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_edit_user_name, container, false);

        deviceIcon = (ImageView) view.findViewById(R.id.icon);
        deviceTitle = (AppCompatTextView)view.findViewById(R.id.title);
        deviceDescription = (AppCompatTextView)view.findViewById(R.id.description);

        errorText = (AppCompatTextView)view.findViewById(R.id.errorText);

        deviceEditName = (AppCompatEditText)view.findViewById(R.id.editText);
        button = (AppCompatButton)view.findViewById(R.id.nextButton);
        backButton = (ImageView) view.findViewById(R.id.backButton);

        // Get the arguments if present
        if (getArguments() != null) {
            // The overview fragment puts the name it shows under this key before starting this
            // screen.
            if (getArguments().containsKey(SettingsCleanerOverviewFragment.CLEANER_NAME_VALUE_KEY)) {
                currentDeviceName = getArguments().getString(SettingsCleanerOverviewFragment.CLEANER_NAME_VALUE_KEY);
                deviceEditName.setText(currentDeviceName);
            }

            if (getArguments().containsKey(GATEWAY_CONNECTION_KEY)) {
                connection = (GatewayConnection) getArguments().getSerializable(GATEWAY_CONNECTION_KEY);
            }

            if (getArguments().containsKey(CLEANER_AUTHGATEWAY_KEY)) {
                authGatewayModel = (AuthGatewayModel) getArguments().getSerializable(CLEANER_AUTHGATEWAY_KEY);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on each resume; each setter replaces the previous listener, so
        // they do not pile up.
        updateViewEdit();
        showKeyboard(deviceEditName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog goes with this screen's window, so an answer that comes after the
        // screen was recreated or left finds no dialog of a destroyed window to dismiss.
        dismissLoadingDialog();
        loadingDialog = null;
    }

    private void updateViewEdit() {
        // Without an activity the back button handler below would have nothing to call
        // onBackPressed on.
        if (getActivity() == null) return;

        deviceIcon.setImageResource(R.mipmap.ic_launcher);
        deviceTitle.setText(R.string.name);
        deviceDescription.setText(R.string.cleaner_edit_name_description);
        backButton.setImageResource(R.drawable.ic_cross_small);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        deviceEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Routing Done through performClick makes keyboard submission take exactly the
                // same path as tapping the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                    return true;
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeviceName();
            }
        });
    }

    private void showErrorInvalidDeviceName()
    {
        // The 3 fills the message's placeholder and matches the minimum length enforced in
        // setDeviceName.
        errorText.setText(getActivity().getResources().getString(R.string.setup_flow_user_create_name_invalid_error, 3));
        errorText.setVisibility(View.VISIBLE);
    }

    protected void showKeyboard(final View view)
    {
        // small delay to show keyboard right
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity
                        && ((BaseActivity)getActivity()).isRunning()
                        && view != null) {
                    // Lets the edittext request focus
                    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, view.getWidth(), 0, 0));
                    // A DOWN followed by an UP at x = view width, y = 0 acts as a tap at the
                    // top-right corner, which focuses the field as a real touch would.
                    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, view.getWidth(), 0, 0));
                }
            }
        }, 200);
    }

    private void setDeviceName()
    {
        // With no activity or no connection the method returns silently and the tap has no visible
        // effect.
        if(getActivity() != null && connection != null) {

            final String newName = deviceEditName.getText().toString();
            String loadingMessage = getActivity().getResources().getString(R.string.loading);

            // Length counts every character, spaces included: "ab" shows the error, while "abc" or
            // three spaces pass.
            if(!newName.isEmpty() && newName.length() >= 3) {

                // Nothing to send, the new name equals the old name
                if(currentDeviceName.equals(newName))
                {
                    // The keyboard is hidden before leaving; no result is set here, so the caller
                    // keeps the name it already shows.
                    hideSoftInputKeyboard();
                    getActivity().onBackPressed();
                }
                else
                {
                    // The dialog cannot be cancelled, so the user waits for the response or the
                    // error dialog.
                    showLoadingDialog(loadingMessage);

                    // Send renaming request
                    EasyOnlineRequestHandler.renameAppliance(connection, newName, new Response.Listener<AuthGatewayModel>() {
                        @Override
                        public void onResponse(AuthGatewayModel response) {
                            // The shared connection and stored settings only change when the
                            // renamed gateway is the one the app is connected to; storeSettings
                            // persists the new name.
                            if(connection.getIdentifier().equals(App.getInstance().getGatewayConnection().getIdentifier()))
                            {
                                App.getInstance().getGatewayConnection().setName(response.getName());
                                App.getInstance().getSettings().setGatewayName(response.getName());
                                App.getInstance().getSettings().storeSettings();
                            }

                            // The name and the full returned model both come from the server
                            // response, not from the typed text.
                            Intent data = new Intent();
                            data.putExtra(NEW_CLEANER_NAME_DATA_KEY, response.getName());
                            data.putExtra(NEW_AUTH_GATEWAY_DATA_KEY, response);

                            // The result must be set before onBackPressed finishes the activity,
                            // or the caller receives no data. A fragment detached meanwhile (the
                            // screen was recreated or left) has no activity to return it to.
                            if (getActivity() != null)
                                getActivity().setResult(Activity.RESULT_OK, data);

                            // The spinner is dismissed before leaving so no dialog is left on the
                            // finishing window.
                            dismissLoadingDialog();

                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // showErrorDialog dismisses the spinner first; its retry calls
                            // setDeviceName again, which re-reads whatever text the field holds
                            // then.
                            showErrorDialog();
                        }
                    });
                }
            } else {
                showErrorInvalidDeviceName();
            }
        }
    }

    private void showLoadingDialog(String loadingMessage)
    {
        if(getActivity() == null)
            return;

        // progress(true, 100) gives an indeterminate spinner; each call replaces the field with a
        // new dialog.
        loadingDialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .progress(true, 100)
                .content(loadingMessage)
                .cancelable(false)
                .build();

        loadingDialog.show();
    }

    private void dismissLoadingDialog()
    {
        // The null check covers onDestroyView running before any request was ever sent.
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void showErrorDialog()
    {
        dismissLoadingDialog();

        if(getActivity() != null)
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .title(R.string.dialog_title_server_error)
                    .content(R.string.dialog_message_setup_link_generic_request_error)
                    .cancelable(false)
                    .positiveText(R.string.dialog_retry)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setDeviceName();
                        }
                    })
                    .negativeText(R.string.dialog_close)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    private void hideSoftInputKeyboard()
    {
        if(getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses the edit field's window token; flag 0 asks for no special behaviour.
            imm.hideSoftInputFromWindow(deviceEditName.getWindowToken(), 0);
        }
    }
}
