/*
 * Collects the person's name and newsletter choice, then signs up a new account for the email held
 * by the setup flow. signUp validates the name, shows a blocking progress dialog and sends the
 * signup request. The request carries the locale's language and country, the fixed source and the
 * newsletter flag. On success, RequestHandler saves the username, the server-returned password,
 * the logged-in flag and the name in app settings. It then installs a new GatewayConnection and
 * loads the user-added page. A 409 also leads to that page without storing anything; other
 * failures show an error dialog.
 */
package nl.daldevio.android.cleaner.setupflow.user.fragment;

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

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.signup.response.EasyOnlineSignupResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;

public class UserSetupFlowFragmentPersonName extends BaseUserSetupFlowFragment {

    private static final String TAG = UserSetupFlowFragmentPersonName.class.getSimpleName();

    private String name;
    /**
     * Sent unchanged as the signup source on every request from this page.
     */
    private String source = "cleaner";

    private RequestHandler requestHandler = new RequestHandler();

    /**
     * Mirrors the checkbox. It starts false and changes only through the change listener, so an
     * untouched box signs up without the newsletter.
     */
    private boolean newsletter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_user_person_name, container, false);

        title = (TextView) view.findViewById(R.id.setupTitle);
        title.setText(R.string.setup_user_create_title);

        editText = (HWEditText) view.findViewById(R.id.nameEditText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();

                    return true;
                }

                return false;
            }
        });

        checkBox = (CheckBox) view.findViewById(R.id.checkBoxSetupFlow);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newsletter = isChecked;
            }
        });
        checkBox.setVisibility(View.VISIBLE);

        informText = (TextView) view.findViewById(R.id.informTextSetupFlow);
        informText.setVisibility(View.VISIBLE);
        informText.setText(R.string.setup_user_create_inform_text);
        // Tapping the text toggles the checkbox, which fires the change listener and so also
        // updates newsletter.
        informText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });

        errorText = (TextView) view.findViewById(R.id.descriptionSetupFlowTyping);

        button = (Button) view.findViewById(R.id.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an email there is nothing to sign up, so the flow goes back. The method does not
        // return here, so updateView and showKeyboard still run.
        if (email == null || email.isEmpty()) {
            getSetupFlowHandler().back();
        }

        updateView();

        showKeyboard(editText.getTextInputView());
    }

    /**
     * Empty hook called on each resume; a subclass can override it to refresh the page.
     */
    protected void updateView() {

    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupPersonName;
    }

    private void signUp() {
        // Language and country come from the current resource configuration. The defaults en and
        // NL are used only when the locale reports null.
        Locale locale = getResources().getConfiguration().locale;

        String language = "en";

        if (locale.getLanguage() != null) {
            language = locale.getLanguage();
        }

        String country = "NL";

        if (locale.getCountry() != null) {
            country = locale.getCountry();
        }

        name = editText.getText();

        // An empty name only wiggles the field, with no message. A name of 1 or 2 characters, e.g.
        // Al, also shows the error text, formatted with the minimum of 3. A name of 3 or more
        // characters goes to the server.
        if (name.isEmpty()) {
            editText.wiggle();
        }
        else if (name.length() < 3) {
            showErrorInvalidUserName();

            editText.wiggle();
        }
        else {
            // Unlike the email page, the dialog is shown before the request is sent. It cannot be
            // cancelled until a callback runs dismissPopups.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder
                    .theme(Theme.DARK)
                    .content(R.string.setup_user_account_progress_message)
                    .progress(true, 0)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .cancelable(false);

            progress = builder.show();

            EasyOnlineRequestHandler.requestSignup(name, email, country, language, source, newsletter, requestHandler, requestHandler);
        }
    }

    private void showUserAddedFragment() {
        userSetupHandler.loadUserSetupPage(UserSetupFlowFragmentType.UserSetupUserAdded);
    }

    private void showErrorInvalidUserName() {
        errorText.setText(getActivity().getResources().getString(R.string.setup_user_create_name_invalid_error, 3));
        errorText.setVisibility(View.VISIBLE);
    }

    private class RequestHandler implements Response.Listener<EasyOnlineSignupResponse>, Response.ErrorListener {

        @Override
        public void onResponse(EasyOnlineSignupResponse response) {
            dismissPopups();

            // The settings are filled and then stored together. The password saved is the one
            // returned by the server, not one typed by the user.
            App.getInstance().getSettings().setUsername(email);
            App.getInstance().getSettings().setHashedPassword(response.getPassword());
            App.getInstance().getSettings().setUserLoggedOut(false);
            App.getInstance().getSettings().setName(name);
            App.getInstance().getSettings().storeSettings();

            // The connection is built from the same email and the returned password; the remaining
            // three arguments are null.
            App.getInstance().setGatewayConnection(new GatewayConnection(
                    email,
                    response.getPassword(),
                    null,
                    null,
                    null));

            // Any exception from setPersonName is ignored, so the user-added page is loaded either
            // way.
            try {
                userSetupHandler.setPersonName(name);
            } catch (Exception e) {

            }

            showUserAddedFragment();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissPopups();

            // With no HTTP response, the failure is reported as an internet connection problem
            // rather than a request error.
            if (volleyError == null || volleyError.networkResponse == null) {
                showError(getString(R.string.dialog_internet_connection_error), getString(R.string.dialog_internet_connection_error_msg));
            }
            else {
                int statusCode = volleyError.networkResponse.statusCode;
                Log.d(TAG, "status code user name : " + statusCode);

                switch (statusCode) {
                    case 400:
                        showError(getString(R.string.dialog_title_setup_link_bad_request), getString(R.string.dialog_message_setup_link_bad_request));
                        break;

                    case 401:
                        showError(getString(R.string.dialog_title_setup_link_unauthorized), getString(R.string.dialog_message_setup_link_unauthorized));
                        break;

                    // 409 is handled like a success for navigation: the user-added page loads, but
                    // settings and the gateway connection are left unchanged.
                    case 409:
                        showUserAddedFragment();
                        break;

                    case 500:
                        showError(getString(R.string.dialog_title_setup_link_server_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                        break;

                    default:
                        showError(getString(R.string.dialog_title_setup_link_generic_request_error), getString(R.string.dialog_message_setup_link_generic_request_error));
                        break;
                }
            }
        }
    }
}
