/*
 * Shows the signed-in account's settings screen as an overlay and routes its three taps: changing
 * the password, logging out, and editing the display name. The name row is filled from the app
 * settings when the view is built and again on every resume, so a name saved by the edit screen
 * appears once this screen is back in front. The password reset and the logout each go through a
 * confirmation dialog. The name edit replaces this fragment in the activity's container and puts
 * that swap on the back stack. One dialog field holds the last logout or loading dialog so that
 * pausing can close it.
 */
package nl.daldevio.android.cleaner.settings.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.OverlayFragment;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.ui.HWListItem;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;

public class SettingsFragmentUser extends OverlayFragment implements View.OnClickListener {

    private static final String TAG = "SettingsFragmentUser";
    /**
     * Argument key under which the current display name is passed to the edit screen, which reads
     * it back with this same constant.
     */
    public static final String USER_NAME_VALUE_KEY = "user_name_value_key";

    private TextView settingsChangePasswordButton;
    private TextView settingsLogOutButton;
    private HWListItem emailAddressView;
    private HWListItem usernameView;
    private Toolbar toolbar;
    /**
     * Holds whichever of the logout confirmation or the loading dialog was shown last; each show
     * replaces the reference, so onPause and dismissLoadingDialog reach only the most recent one.
     * The password and error dialogs are never stored here.
     */
    private MaterialDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_user_account, container, false);
        disableTouchEvents(view);
        initViews(view);
        return view;
    }

    private void initViews(View view)
    {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ToolbarHelper.setTitle(toolbar, R.string.daldevio_account);

        toolbar.setNavigationIcon(R.drawable.ic_back_chevron);
        // The back chevron hands over to the activity's own back handling instead of removing the
        // fragment itself.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        settingsChangePasswordButton = (TextView) view.findViewById(R.id.settingsChangePasswordButton);
        settingsLogOutButton = (TextView) view.findViewById(R.id.settingsLogOutButton);
        emailAddressView = (HWListItem) view.findViewById(R.id.settingsEmailAddress);
        usernameView = (HWListItem) view.findViewById(R.id.settingsUsername);

        // The row with the settingsEmailAddress id shows the settings' getUsername value, while
        // the name row shows getName with the unknown string set as its hint.
        emailAddressView.setSubtext(App.getInstance().getSettings().getUsername());
        usernameView.setSubtext(App.getInstance().getSettings().getName());
        usernameView.setSubtextHint(R.string.unknown);

        // Within this class only these three views get this fragment as their click listener, so
        // the default branch in onClick only logs.
        usernameView.setOnClickListener(this);
        settingsChangePasswordButton.setOnClickListener(this);
        settingsLogOutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.settingsChangePasswordButton:
                Log.i(TAG, "Change password");
                showChangePasswordDialog();
                break;

            case R.id.settingsLogOutButton:
                Log.i(TAG, "Log out");
                showLogoutVerifyDialog();
                break;

            case R.id.settingsUsername:
                Log.i(TAG, "Edit user name");
                showSettingsUserNameEditFragment();
                break;

            default:
                Log.i(TAG, "not supported");
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the name on each resume, because the edit screen stores a new name in the app
        // settings and then goes back here; without this the row would keep the name read in
        // initViews.
        usernameView.setSubtext(App.getInstance().getSettings().getName());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Closes the last stored logout or loading dialog when the screen pauses; dialogs not kept
        // in the field stay open.
        if(dialog != null) dialog.dismiss();
    }

    // ===============================================================
    // Dialog
    // ===============================================================

    private MaterialDialog showLogoutVerifyDialog()
    {
        // Stored in the shared field so that onPause can close it. Confirming hands the host
        // activity to MainActivity.logoutToIntro, and the negative button only closes the dialog.
        dialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.DARK)
                .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                .title(getActivity().getString(R.string.settings_connect_log_out_dialog_title))
                .content(getActivity().getString(R.string.settings_connect_log_out_dialog_message))
                .positiveText(getActivity().getString(android.R.string.yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        MainActivity.logoutToIntro(getActivity());
                    }
                })
                .negativeText(getActivity().getString(android.R.string.no))
                .show();
        return dialog;
    }

    // ===============================================================
    // Adding views
    // ===============================================================

    private void showSettingsUserNameEditFragment()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Tagged with this class's name; going back reverses the replace below and brings this
        // fragment back.
        transaction.addToBackStack(getClass().getName());

        SettingsFragmentUserNameEdit fragment = new SettingsFragmentUserNameEdit();
        Bundle bundle = new Bundle();

        // Arguments are set only for a non-empty name. With a null or empty subtext the edit
        // screen gets no arguments, leaves its field blank and treats any valid entry as a change.
        if(usernameView.getSubtext() != null && usernameView.getSubtext().length() > 0)
        {
            bundle.putString(USER_NAME_VALUE_KEY, usernameView.getSubtext());
            fragment.setArguments(bundle);
        }

        // The four animations are enter, exit, pop enter and pop exit, so the edit screen slides
        // in from the right and, on going back, slides out to the right.
        transaction.setCustomAnimations(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left, R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    private void showChangePasswordDialog()
    {
        if(getActivity() != null)
        {
            // Not cancelable, so the user must pick OK, which starts the reset request, or Cancel;
            // it is not stored in the dialog field, so onPause leaves it open.
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .title(R.string.change_password)
                    .content(R.string.dialog_message_change_password)
                    .cancelable(false)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                            changePassword();
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The loading dialog is shown before the connection check. Both the success and error
     * callbacks dismiss it before showing their own dialog; without a connection it is dismissed
     * at once.
     */
    private void changePassword() {

        // show loading dialog
        showLoadingDialog(getActivity().getResources().getString(R.string.loading));

        // Looked up on every call, so a retry sees the current connection; the reset is requested
        // for the connection's username.
        GatewayConnection gatewayConnection = App.getInstance().getGatewayConnection();

        if(gatewayConnection != null)
        {
            EasyOnlineRequestHandler.recoverUserPassword(gatewayConnection.getUsername(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    // dismiss loading dialog
                    dismissLoadingDialog();

                    // show confirmation dialog, unless the fragment was detached meanwhile
                    if (getActivity() != null)
                        showMessageDialog(getString(R.string.login_forgot_password_dialog_title), getString(R.string.login_forgot_password_dialog_msg));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // dismiss loading dialog
                    dismissLoadingDialog();

                    // show error dialog
                    showErrorDialog();
                }
            });
        }
        else
        {
            // Without a connection no request is sent, so nothing else would close it.
            dismissLoadingDialog();
        }
    }

    /**
     * Shows a titled message with a single OK button; it does nothing while the fragment is
     * detached, since the builder needs the activity.
     */
    protected void showMessageDialog(String title, String content)
    {
        if (getActivity() != null)
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.theme(Theme.DARK);
            builder.title(title);
            builder.content(content);
            builder.positiveText(getString(R.string.dialog_ok));
            builder.backgroundColor(getResources().getColor(R.color.dialogBackgroundColor));
            builder.show();
        }
    }

    private void showLoadingDialog(String message)
    {
        if (getActivity() != null) {
            // Built and then shown, and kept in the shared field in place of any earlier
            // reference. It is not cancelable, so only dismissLoadingDialog or onPause closes it;
            // progress(true, 100) makes it an indeterminate spinner.
            dialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .progress(true, 100)
                    .content(message)
                    .cancelable(false)
                    .build();

            dialog.show();
        }
    }

    private void dismissLoadingDialog()
    {
        // Does nothing when no dialog has been stored yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Offers Retry, which runs changePassword again with a new loading dialog and a new request,
     * or Close. It is not cancelable, so one of the two must be chosen.
     */
    private void showErrorDialog() {
        if (getActivity() != null) {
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
                            changePassword();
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
