/*
 * Asks for an email address during user setup and routes the flow by whether the server knows that
 * address. The button click and the keyboard's Done action both run triggerValidation. It checks
 * the address locally, sends an account-exists request and shows a blocking progress dialog. The
 * inner RequestHandler receives both outcomes: a success leads to the password login page, a 404
 * leads to the account-creation page, and every other failure shows an error dialog. Before either
 * page is loaded, the typed address is stored in the shared userSetupHandler.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;

public class UserSetupFlowFragmentEmail extends BaseUserSetupFlowFragment {

    private static final String TAG = UserSetupFlowFragmentEmail.class.getSimpleName();

    /**
     * A single instance acts as both the success listener and the error listener for every check
     * request sent from this page.
     */
    private RequestHandler requestHandler = new RequestHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_user_email, container, false);

        editText = (HWEditText) view.findViewById(R.id.editTextSetupFlowEmail);
        // Done on the soft keyboard is routed through the button, so typing and tapping take the
        // same validation path. Returning true consumes the action; other actions return false and
        // fall through to default handling.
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

        editText.setHint(inflater.getContext().getString(R.string.setup_user_email_hint));

        errorText = (TextView) view.findViewById(R.id.errorTextSetupFlowTyping);

        button = (Button) view.findViewById(R.id.setupButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerValidation();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is raised on every resume, so the user can type straight away, including
        // after coming back to this page.
        showKeyboard(editText);
    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupEmail;
    }

    private void triggerValidation() {
        // The keyboard is closed first, so it does not cover the progress dialog or the error text
        // that follows.
        Utils.closeKeyboard(getActivity(), editText);

        String email = getTextFromEditText();

        // Only an address accepted by Utils.isValidEmail is sent. Otherwise no request or dialog
        // is created, and the user sees the error text and a wiggling field.
        if (Utils.isValidEmail(email)) {
            EasyOnlineRequestHandler.checkWhetherAccountExists(email, requestHandler, requestHandler);

            // The dialog is indeterminate and cannot be cancelled, so the user stays here until a
            // callback runs dismissPopups. It is kept in progress for that purpose.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder
                    .theme(Theme.DARK)
                    .content(R.string.setup_user_email_checking_message)
                    .progress(true, 0)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .cancelable(false);

            progress = builder.show();
        }
        else {
            showErrorInvalidEmail();

            editText.wiggle();
        }
    }

    private void showPasswordLoginFragment() {
        // The hashed password already held by the handler is passed back unchanged, so only the
        // email part changes before the next page loads.
        userSetupHandler.setLoginEmailAndHashedPassword(getTextFromEditText(), userSetupHandler.getLoginHashedPassword());
        userSetupHandler.loadUserSetupPage(UserSetupFlowFragmentType.UserSetupUserPassword);
    }

    private void showCreateAccountFragment() {
        userSetupHandler.setLoginEmailAndHashedPassword(getTextFromEditText(), userSetupHandler.getLoginHashedPassword());
        userSetupHandler.loadUserSetupPage(UserSetupFlowFragmentType.UserSetupUserCreate);
    }

    public String getTextFromEditText() {
        return editText.getText().toString();
    }

    private void showErrorInvalidEmail() {
        errorText.setText(R.string.setup_user_email_invalid_error);
        errorText.setVisibility(View.VISIBLE);
    }

    private class RequestHandler implements Response.Listener, Response.ErrorListener {

        @Override
        public void onResponse(Object ignored) {
            dismissPopups();

            showPasswordLoginFragment();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissPopups();

            // A missing networkResponse means no HTTP status was received, so only the generic
            // request error can be shown.
            if (volleyError == null || volleyError.networkResponse == null) {
                showError(getString(R.string.dialog_title_setup_link_generic_request_error), getString(R.string.dialog_message_setup_link_generic_request_error));
            }
            else {
                int statusCode = volleyError.networkResponse.statusCode;
                Log.d(TAG, "status code Email : " + statusCode);

                switch (statusCode) {
                    case 400:
                        showError(getString(R.string.dialog_title_setup_link_bad_request), getString(R.string.dialog_message_setup_link_bad_request));
                        break;

                    // 404 is the only failure status that moves the flow forward: the address is
                    // unknown, so the account-creation page follows.
                    case 404:
                        showCreateAccountFragment();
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
