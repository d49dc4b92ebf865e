/*
 * Lets the user change the account's display name and saves it both to the server and to the app
 * settings. The current name arrives in the fragment arguments from the account screen and fills
 * the text field, and both the keyboard's Done key and the button lead to setUserNameAccount. A
 * name shorter than three characters shows an error, while an unchanged name just goes back. Any
 * other name is sent in an edit request with the connection's email and hashed password. On
 * success the name is stored locally, and one second later the loading dialog closes and the
 * screen goes back, or waits for the next resume if it is in the background; a failure offers a
 * retry.
 */
package nl.daldevio.android.cleaner.settings.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;

public class SettingsFragmentUserNameEdit extends Fragment {

    private static final String TAG = "SettingsFragmentUserNameEdit";
    private ImageView userIcon;
    private AppCompatTextView userTitle;
    private AppCompatTextView userDescription;
    private AppCompatTextView errorText;
    private AppCompatEditText userEditName;
    private AppCompatButton button;
    private MaterialDialog loadingDialog;
    private ImageView backButton;
    /**
     * Name passed in by the account screen; it stays null when there are no arguments, so any
     * valid entry then counts as a change.
     */
    private String currentUserName;
    /**
     * Set when a successful save finishes while the fragment is not resumed; onResume clears it
     * and goes back once.
     */
    private boolean goBackOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_edit_user_name, container, false);

        userIcon = (ImageView)view.findViewById(R.id.icon);
        userTitle = (AppCompatTextView)view.findViewById(R.id.title);
        userDescription = (AppCompatTextView)view.findViewById(R.id.description);
        errorText = (AppCompatTextView) view.findViewById(R.id.errorText);
        userEditName = (AppCompatEditText) view.findViewById(R.id.editText);
        button = (AppCompatButton) view.findViewById(R.id.nextButton);
        backButton = (ImageView) view.findViewById(R.id.backButton);

        // containsKey guards against arguments without the name; the account screen sets arguments
        // only when it has a non-empty name.
        if(getArguments() != null && getArguments().containsKey(SettingsFragmentUser.USER_NAME_VALUE_KEY))
        {
            currentUserName = getArguments().getString(SettingsFragmentUser.USER_NAME_VALUE_KEY);
            userEditName.setText(currentUserName);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // updateView runs on every resume and sets the listeners again, each one replacing the
        // listener set before.
        updateView();
        // Asks for the keyboard on each resume; the delayed tap checks later whether the activity
        // is still running.
        showKeyboard(userEditName);

        // A save answered while the app was in the background goes back now.
        if (goBackOnResume) {
            goBackOnResume = false;
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog goes with this screen's window, so an answer that comes after the
        // screen was recreated finds no dialog of a destroyed window to dismiss.
        dismissLoadingDialog();
        loadingDialog = null;
    }

    private void updateView()
    {
        if(getActivity() != null)
        {
            userIcon.setImageResource(R.drawable.ic_user);
            userTitle.setText(R.string.name);
            userDescription.setText(R.string.account);
            backButton.setImageResource(R.drawable.ic_cross_small);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    getActivity().onBackPressed();
                }
            });

            // Done on the keyboard clicks the button, so both routes share one save path; other
            // actions return false and keep their default handling.
            userEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if(actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        button.performClick();
                        return true;
                    }

                    return false;
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUserNameAccount();
                }
            });
        }
    }

    private void showErrorInvalidUserName() {
        // The 3 fills the message's placeholder and matches the minimum length checked in
        // setUserNameAccount.
        errorText.setText(getActivity().getResources().getString(R.string.setup_flow_user_create_name_invalid_error, 3));
        errorText.setVisibility(View.VISIBLE);
    }

    // Simulates a tap on the view so the soft keyboard opens
    protected void showKeyboard(final View view) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Sends the tap only while the host is a BaseActivity reporting isRunning, so a
                // delayed call that arrives after the activity has stopped running dispatches
                // nothing.
                if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isRunning()) {
                    if (view != null) {
                        // A down and then an up event at x equal to the view's width and y 0,
                        // which is its top right corner, together make one tap.
                        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.getWidth(), 0, 0);
                        view.dispatchTouchEvent(motionEvent);
                        MotionEvent motionEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth(), 0, 0);
                        view.dispatchTouchEvent(motionEvent2);
                    }
                }
            }
        }, 200);


    }

    private void setUserNameAccount() {

        if(getActivity() != null)
        {
            GatewayConnection gatewayConnection = App.getInstance().getGatewayConnection();

            // Without a gateway connection the method returns with no error text, no dialog and no
            // request.
            if(gatewayConnection != null)
            {
                // The request authenticates with the connection's stored username and hashed
                // password; the new name is taken from the field as typed, without trimming.
                final String email = gatewayConnection.getUsername();
                final String hashedPassword = gatewayConnection.getHashedPassword();
                final String newUserName = userEditName.getText().toString();
                final String loadingText = getActivity().getResources().getString(R.string.loading);

                // Length counts every character, spaces included: "Al" (2) shows the error, while
                // "Ann" (3) passes, and so would three spaces.
                if (!newUserName.isEmpty() && newUserName.length() >= 3)
                {
                    // The comparison is exact and case-sensitive, so "ann" against "Ann" still
                    // sends a request; an equal name goes back without contacting the server.
                    if(currentUserName != null && currentUserName.equals(newUserName))
                    {
                        getActivity().onBackPressed();
                    }
                    else
                    {
                        // set loading dialog
                        showLoadingDialog(loadingText);

                        // edit user info
                        EasyOnlineRequestHandler.editAccountInformation(email, hashedPassword, newUserName , new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {

                                Log.d(TAG, "response");

                                // remember username
                                App.getInstance().getSettings().setName(newUserName);
                                // storeSettings is called right after setName so the changed
                                // settings are stored; the account screen reads getName in its
                                // onResume, so it shows the new name after going back.
                                App.getInstance().getSettings().storeSettings();

                                // delayed loading dialog
                                Runnable runnable = new Runnable() {
                                    // Posted for 1000 ms on a Handler for the thread that received
                                    // the response, which keeps the loading dialog up for at least
                                    // one second after the answer.
                                    @Override
                                    public void run() {

                                        // dismiss loading dialog
                                        dismissLoadingDialog();

                                        // go back while the screen shows; one in the
                                        // background goes back when it resumes
                                        if (isResumed())
                                            getActivity().onBackPressed();
                                        else
                                            goBackOnResume = true;
                                    }
                                };

                                // delay call
                                new Handler().postDelayed(runnable, 1000L);

                            }
                        }, new Response.ErrorListener() {
                            // Unlike the success path, this path leaves dismissing the loading
                            // dialog to showErrorDialog, which does it first.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // show error dialog
                                showErrorDialog();
                            }
                        });
                    }
                }
                else
                {
                    // show user create account information error
                    showErrorInvalidUserName();
                }
            }
        }
    }

    // ===============================================================
    // Loading dialog
    // ===============================================================

    private void showLoadingDialog(String message)
    {
        if (getActivity() != null)
        {
            // Overwrites the reference, so only the newest loading dialog can be dismissed; a
            // retry after an error creates a new one.
            loadingDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .progress(true, 100)
                    .content(message)
                    .cancelable(false)
                    .build();

            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog()
    {
        // Does nothing if no dialog was shown or onDestroyView has already cleared the field.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    // ===============================================================
    // Error dialog
    // ===============================================================

    private void showErrorDialog() {
        // dismiss loading dialog
        dismissLoadingDialog();

        // show error dialog
        if (getActivity() != null) {
            // Retry reruns setUserNameAccount, which reads the connection and the field again and
            // validates once more; Close only dismisses.
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .title(R.string.dialog_title_server_error)
                    .content(R.string.dialog_message_setup_link_generic_request_error)
                    .cancelable(false)
                    .positiveText(R.string.dialog_retry)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                            setUserNameAccount();
                        }
                    })
                    .negativeText(R.string.dialog_close)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
