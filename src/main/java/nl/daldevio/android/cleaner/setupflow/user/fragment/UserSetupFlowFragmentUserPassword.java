/*
 * Asks for the account password during user setup, hashes it and requests the Easy Online devices
 * for the email and hash, then sends the user on according to the reply. The Next button and the
 * keyboard's Done action both lead to triggerValidation, which checks the field and calls login.
 * login keeps the hash in a field, and the reply handlers read that field later. LoginHandler
 * saves the credentials and opens either cleaner selection or the initial cleaner setup, depending
 * on whether any cleaner device came back. ForgotHandler handles the password-recovery request,
 * and TokenHandler turns a gateway token reply into the stored connection and ends the flow.
 */
package nl.daldevio.android.cleaner.setupflow.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.ApplicationSettings;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class UserSetupFlowFragmentUserPassword extends BaseUserSetupFlowFragment {

    private static final String TAG = UserSetupFlowFragmentUserPassword.class.getSimpleName();

    /**
     * Gateway that TokenHandler reads the identifier, name and endpoint from when it builds the
     * connection and saves them to settings.
     */
    private AuthGatewayModel device;

    /*Layout Elements*/
    protected Button forgotPasswordButton;
    protected Button nextButton;
    protected CheckBox showPasswordButton;

    /**
     * Hash from the latest login attempt, replaced on each call to login, so that the asynchronous
     * handlers and getTokenForIdentifier send and store the same hash that the devices request
     * used.
     */
    private String hashedPassword = "";

    /**
     * One handler instance per request kind acts as both the success and the error listener, and
     * it is reused for every request of that kind made from this fragment.
     */
    private LoginHandler loginResponseHandler = new LoginHandler();
    private TokenHandler tokenResponseHandler = new TokenHandler();
    private ForgotHandler forgotHandler = new ForgotHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // view, title, description, editText, errorText and email are not declared in this class,
        // so they come from the base class; this method fills them from the password layout.
        view = inflater.inflate(R.layout.fragment_setup_user_password, container, false);
        title = (TextView) view.findViewById(R.id.titleSetupFlowPassword);
        title.setText(R.string.setup_user_password_title);

        description = (TextView) view.findViewById(R.id.descriptionSetupFlowPassword);
        // onResume sets this text again, so it matches the email value whenever the fragment comes
        // back to the front.
        description.setText(getActivity().getString(R.string.setup_user_password_description, email));

        editText = (HWEditText) view.findViewById(R.id.setupPasswordText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard goes through the Next button's click, so both paths share
                // triggerValidation. nextButton is assigned further down in this method, which
                // returns before any editor action can arrive.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                    return true;
                }
                // Returning false for any other action leaves it to the default editor handling.
                return false;
            }
        });
        errorText = (TextView) view.findViewById(R.id.errorTextSetupFlowTyping);

        /* Pressing the next button triggers the password validation */
        nextButton = (Button) view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerValidation();
            }
        });

        forgotPasswordButton = (Button) view.findViewById(R.id.buttonSetupFlowPasswordForgot);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The email is checked locally first, so a malformed address gets an error dialog
                // and no network request is made.
                if (Utils.isValidEmail(email)) {
                // Show a progress dialog while resetting the password
                    showProgressDialog(R.string.setup_user_login_forgot_password_dialog_title, R.string.setup_user_login_forgot_password_dialog_msg);
                    // ForgotHandler receives both the success and the failure callback, and each
                    // path dismisses the progress dialog shown just above.
                    EasyOnlineRequestHandler.recoverUserPassword(email, forgotHandler,
                            forgotHandler);

                } else {
                    showError(getString(R.string.login_email_invalid_dialog_title), getString(R.string.login_email_invalid_dialog_msg));
                }
            }
        });

        showPasswordButton = (CheckBox) view.findViewById(R.id.setupPasswordShowButton);
        // The checkbox starts from the field's current visibility, so the two agree before the
        // user touches either one.
        showPasswordButton.setChecked(editText.isShowPassword());
        showPasswordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editText.setPasswordVisibility(isChecked);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no email there is nothing to log in with, so the flow steps back. The keyboard
        // request below still runs in both branches.
        if(email == null || email.isEmpty()) {
            getSetupFlowHandler().back();
        } else {
            description.setText(getActivity().getString(R.string.setup_user_password_description, email));
        }

        showKeyboard(editText.getTextInputView());
    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupUserPassword;
    }

    private String getPasswordRaw() {
        return editText.getText();
    }

    /**
     * Only null or empty text is rejected here. Any non-empty text, even a single character, is
     * hashed and sent, and the server decides whether it is right.
     */
    private boolean isPasswordValid() {
        String password = getPasswordRaw();
        return password != null && !password.isEmpty();
    }

    /**
     * The hash is recomputed from the current field text on each call; login passes it on, and the
     * handlers send and store only this hash.
     */
    private String getPasswordHashed() {
        return Utils.getPasswordHash(getPasswordRaw());
    }

    private void triggerValidation() {
        // The keyboard is closed on every attempt, whether or not the password passes the check.
        Utils.closeKeyboard(getActivity(), editText);
        if (isPasswordValid()) {
            login(email, getPasswordHashed());
        } else {
            // For example, pressing Next with an empty field shows the inline invalid-password
            // text and sends no request.
            showErrorInvalidPassword();
        }
    }

    private void login(String email, String hashedPassword) {
        // Show a progress dialog while requesting the available devices that correspond
        // to the given credentials.
        showProgressDialog(R.string.login_title_progress, R.string.login_msg_progress);
        // The hash must be in the field before the request goes out, because LoginHandler and
        // TokenHandler read this field rather than the argument when a reply arrives.
        this.hashedPassword = hashedPassword;
        // Request the available devices using Easy Online. The response is parsed in the response handler (LoginHandler).
        EasyOnlineRequestHandler.requestDevices(email, this.hashedPassword, loginResponseHandler, loginResponseHandler);
    }

    private void showGatewaySelectFragment(Activity activity) {
        Intent i = new Intent(activity, CleanerSelectActivity.class);
        i.putExtra(CleanerSelectActivity.SLIDE_IN_FROM_RIGHT, true);
        // Started from the host activity rather than the fragment, so the result for
        // CLEANER_SELECT_REQUEST_START is delivered to that activity's onActivityResult.
        activity.startActivityForResult(i, CleanerSelectActivity.CLEANER_SELECT_REQUEST_START);
    }

    public void openCleanerSetup(Activity activity) {
        Intent i = new Intent(activity, CleanerSetupActivity.class);
        // As with the select screen, the result for SETUP_INITIAL_CLEANER_REQUEST goes to the host
        // activity, not to this fragment.
        activity.startActivityForResult(i, CleanerSetupActivity.SETUP_INITIAL_CLEANER_REQUEST);
    }

    private void getTokenForIdentifier(String username, String identifier) {
        // Sends the hash stored by login, so this call has to follow a login for the same email to
        // use matching credentials.
        EasyOnlineRequestHandler.requestGatewayToken(username, hashedPassword, identifier, tokenResponseHandler, tokenResponseHandler);
    }

    private void clearStoredPassword() {
        // Goes through the app-wide settings object, the same one the success handlers write the
        // username and hash to.
        App.getInstance().getSettings().clearPasswordAndGateway();
    }

    private void showErrorInvalidPassword() {
        // Shown inline below the field rather than as a dialog. The same text appears for an empty
        // field and for a 401 reply to the devices or token request.
        errorText.setText(R.string.dialog_title_invalid_password);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * The reply body is ignored. A success shows a dialog with the same title and message strings
     * as the progress dialog. A reply after the fragment is detached is ignored.
     */
    private class ForgotHandler implements Response.Listener, Response.ErrorListener {

        @Override
        public void onResponse(Object response) {
            if (getActivity() == null) {
                return;
            }
            dismissPopups();
            showError(getString(R.string.setup_user_login_forgot_password_dialog_title), getString(R.string.setup_user_login_forgot_password_dialog_msg));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null) {
                return;
            }
            dismissPopups();
            // An error with no network response, such as a timeout or a dropped connection, skips
            // the status checks and shows the generic server error.
            if (error != null && error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;

                if (statusCode == 400) {
                    // Server rejected request because of missing or invalid parameters
                    showError(getString(R.string.dialog_title_setup_link_bad_request), getString(R.string.dialog_message_setup_link_bad_request));
                } else if (statusCode == 404) {
                    // Server rejected request because no user was found for the given email address
                    showError(getString(R.string.login_forgot_password_no_account_dialog_title), getString(R.string.login_forgot_password_no_account_dialog_msg));
                } else if (statusCode == 422) {
                    // Server rejected request because the given email address was invalid
                    showError(getString(R.string.login_email_invalid_dialog_title), getString(R.string.login_email_invalid_dialog_msg));
                } else if (statusCode == 503) {
                    // Server reported that the service is not available
                    showError(getString(R.string.dialog_title_setup_link_service_not_available), getString(R.string.dialog_message_setup_link_service_not_available));
                } else {
                    // Any status not listed above, for example 500, gets the generic request-error
                    // dialog.
                    showError(getString(R.string.dialog_title_setup_link_generic_request_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                }

            } else {
                showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
            }
        }
    }

    // Token response handler. When a token response has been received, some actions are taken.
    private class TokenHandler implements Response.Listener<EasyOnlineTokenResponse>, Response.ErrorListener {

        @Override
        public void onResponse(EasyOnlineTokenResponse response) {
                // The reply is dropped unless the fragment is attached and a setup handler exists.
                // Only then are the credentials, gateway details and token saved and made the
                // app's current connection.
                if(getActivity() != null && userSetupHandler != null) {
                    GatewayConnection connection = new GatewayConnection(email, hashedPassword, device.getIdentifier(), device.getEndpoint(), response.token);
                    ApplicationSettings settings = App.getInstance().getSettings();
                    settings.setUsername(email);
                    settings.setHashedPassword(hashedPassword);
                    settings.setGatewayIdentifier(device.getIdentifier());
                    settings.setGatewayName(device.getName());
                    settings.setEndPoint(device.getEndpoint());
                    settings.setUserLoggedOut(false);
                    // storeSettings runs once, after every setter above has been applied.
                    settings.storeSettings();
                    App.getInstance().setGatewayConnection(connection);
                dismissPopups();
                // The flow is ended only after the new connection has been set on the app, so the
                // screens that follow see it.
                getSetupFlowHandler().end(false);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The progress dialog is dismissed first, so the error message that follows is not
            // hidden behind it.
            dismissPopups();
            if (error != null && error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                // A status outside the six handled here, such as 403, shows no message, but the
                // stored password is still cleared below.
                if (statusCode == 400) {
                    // Server rejected request because of missing or invalid parameters
                    showError(getString(R.string.dialog_title_setup_link_bad_request), getString(R.string.dialog_message_setup_link_bad_request));
                } else if (statusCode == 404) {
                    // Server reported that the requested resource was not found
                    showError(getString(R.string.dialog_title_setup_link_not_found), getString(R.string.dialog_message_setup_link_not_found));
                } else if (statusCode == 401) {
                    // Server rejected request because it could not login the user using the given credentials
                    showErrorInvalidPassword();
                } else if (statusCode == 412) {
                    // Server reported that a precondition failed
                    showError(getString(R.string.dialog_title_setup_link_precondition_failed), getString(R.string.dialog_message_setup_link_precondition_failed));
                } else if (statusCode == 500) {
                    // Server rejected request because it encountered an unspecified error.
                    showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                } else if (statusCode == 503) {
                    // Server reported that the service is not available
                    showError(getString(R.string.dialog_title_setup_link_service_not_available), getString(R.string.dialog_message_setup_link_service_not_available));
                }
            } else {
                showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
            }
            // Runs on every token failure, after whichever message was shown, including the cases
            // that showed none.
            clearStoredPassword();
        }
    }

    // Login response handler. When a devices response has been received, some actions are taken.
    private class LoginHandler implements Response.Listener<EasyOnlineDevicesResponse>, Response.ErrorListener {

        @Override
        public void onResponse(EasyOnlineDevicesResponse response) {
            // A reply that arrives after the fragment is detached does nothing, because the steps
            // below need the activity.
            if(getActivity() !=  null) {
                dismissPopups();
                // The field is emptied once the devices request succeeds, so the password text
                // does not stay on screen after the user moves on.
                editText.setText("");
                App.getInstance().getSettings().setUsername(email);
                App.getInstance().getSettings().setHashedPassword(hashedPassword);
                App.getInstance().getSettings().storeSettings();
                // At this point the connection carries only the credentials. Identifier, endpoint
                // and token are null because no gateway has been chosen yet.
                GatewayConnection connection = new GatewayConnection(email, hashedPassword, null, null, null);
                App.getInstance().setGatewayConnection(connection);
                userSetupHandler.setLoginEmailAndHashedPassword(email, hashedPassword);
                // For example, a reply listing two Cleaner devices opens the selection screen,
                // while a null or empty Cleaner array opens the initial cleaner setup. Devices of
                // other types are not counted.
                if (response.getDevices(AuthGatewayTypeEnum.Cleaner) != null && response.getDevices(AuthGatewayTypeEnum.Cleaner).length > 0) {
                    showGatewaySelectFragment(getActivity());
                } else {
                    openCleanerSetup(getActivity());
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure that arrives after the fragment is detached is ignored, as a reply is.
            if (getActivity() == null) {
                return;
            }
            dismissPopups();
            if (error != null && error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;

                Log.d(TAG, "status code Password : " + statusCode);

                // Codes outside this chain, such as 403 or 422, show no dialog. The steps at the
                // end of the method still run for them.
                if (statusCode == 400) {
                    // Server rejected request because of missing or invalid parameters
                    showError(getString(R.string.dialog_title_setup_link_bad_request), getString(R.string.dialog_message_setup_link_bad_request));
                } else if (statusCode == 404) {
                    // Server rejected request because no user was found for the given email address
                    showError(getString(R.string.login_forgot_password_no_account_dialog_title), getString(R.string.login_forgot_password_no_account_dialog_msg));
                } else if (statusCode == 401) {
                    // Server rejected request because it could not login the user using the given credentials
                    showErrorInvalidPassword();
                } else if (statusCode == 412) {
                    // Server reported that a precondition failed
                    showError(getString(R.string.dialog_title_setup_link_precondition_failed), getString(R.string.dialog_message_setup_link_precondition_failed));
                } else if (statusCode == 500) {
                    // Server rejected request because it encountered an unspecified error.
                    showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                } else if (statusCode == 503) {
                    // Server reported that the service is not available
                    showError(getString(R.string.dialog_title_setup_link_service_not_available), getString(R.string.dialog_message_setup_link_service_not_available));
                }
            } else {
                // With no network response, the device's connectivity picks the message: offline
                // shows the connection dialog, and online shows the generic server error.
                if (!Utils.isOnline()) {
                    showConnectionErrorDialog();
                } else {
                    showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                }
            }
            // Every failed devices request that reaches the attached fragment clears the stored
            // password and gateway and wiggles the field, whatever the status code was.
            clearStoredPassword();
            editText.wiggle();
        }
    }
}
