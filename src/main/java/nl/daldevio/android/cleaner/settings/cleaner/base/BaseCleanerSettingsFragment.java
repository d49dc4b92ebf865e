/*
 * Supplies shared lifecycle handling for cleaner settings pages: onAttach reads an optional
 * AuthGatewayModel, CleanerModel and GatewayConnection from the arguments, and onResume picks a
 * connection and calls getData. getData, updateView and onCleanerResult are empty here, so a page
 * fetches or draws nothing until a subclass overrides them. The dialog field holds one dialog at a
 * time; each show method dismisses the previous one before posting a new one, and onPause
 * dismisses it. Activity results carrying a CleanerModel extra reach onCleanerResult.
 */
package nl.daldevio.android.cleaner.settings.cleaner.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.OverlayFragment;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

/**
 * Base fragment for shared methods among all settings pages.
 * We can create a connection instance by using a GatewayConnection or AuthGatewayModel
 * We can show dialogs if a get fails
 *
 */
public class BaseCleanerSettingsFragment extends OverlayFragment {

    public static final String TAG = BaseCleanerSettingsFragment.class.getSimpleName();

    /**
     * Keys for both the arguments and result extras; every value is read back with a Serializable
     * getter and cast, so it must be stored as a Serializable of the matching type.
     */
    public static final String
            GATEWAY_CONNECTION_KEY = "gateway_connection",
            CLEANER_AUTHGATEWAY_KEY = "auth_gateway",
            CLEANER_MODEL_KEY = "cleaner_model";

    protected MaterialDialog dialog;

    /**
     * Comes from the arguments or is built in onResume from authGatewayModel, which takes
     * precedence and replaces it.
     */
    protected GatewayConnection connection;
    protected Toolbar toolbar;
    protected Context mContext;

    protected AuthGatewayModel authGatewayModel;
    protected CleanerModel cleanerModel;

    public BaseCleanerSettingsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;

        Log.i(TAG, "on attach, arguments " + getArguments());

        // Missing keys leave the fields null, and that decides which branch onResume takes.
        if(getArguments() != null) {
            if(getArguments().containsKey(CLEANER_AUTHGATEWAY_KEY)) {
                this.authGatewayModel = (AuthGatewayModel) getArguments().getSerializable(CLEANER_AUTHGATEWAY_KEY);
            }

            if(getArguments().containsKey(CLEANER_MODEL_KEY)) {
                this.cleanerModel = (CleanerModel) getArguments().getSerializable(CLEANER_MODEL_KEY);
            }

            if(getArguments().containsKey(GATEWAY_CONNECTION_KEY)) {
                this.connection = (GatewayConnection) getArguments().getSerializable(GATEWAY_CONNECTION_KEY);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "on resume");

        // Runs on every resume, so each return to the page fetches again, and with a gateway model
        // a fresh connection is built each time.
        if (authGatewayModel != null) {
            // The new instance is built from the app-wide connection, then given this gateway's
            // identifier, endpoint and name, with the auth token set to null.
            GatewayConnection connection = new GatewayConnection(App.getInstance().getGatewayConnection());
            connection.setIdentifier(authGatewayModel.getIdentifier());
            connection.setEndpoint(authGatewayModel.getEndpoint());
            connection.setName(authGatewayModel.getName());
            connection.setAuthToken(null);

            this.connection = connection;
            Log.i(TAG, "new gateway cleanerModel =  " + cleanerModel);
            getData(connection);

        } else if(cleanerModel!=null && connection!=null) {
            getData(connection);
            updateView();

        } else if(connection!=null) {
            getData(connection);

        } else {
            Toast.makeText(getActivity(), "no cleanerModel, and connection or gateway selected", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused page keeps no dialog; the next onResume fetches again and shows whatever dialog
        // is then needed.
        if (dialog != null) dialog.dismiss();
    }

    /**
     * The connection passed is the one onResume chose, or the same one again when the user
     * retries.
     */
    protected void getData(final GatewayConnection connection) {

    }

    public void onCleanerResult(CleanerModel cleanerModel) {

    }

    /**
     * onResume calls this directly only in the branch where a CleanerModel came from the
     * arguments.
     */
    protected void updateView() {

    }

    /**
     * Show update progress dialog
     */
    protected void showProgressDialog() {
        if(getActivity() != null) {
            // The delay is 0 ms with no open dialog and 500 ms after dismissing one, so the new
            // dialog follows the old one.
            int dismissDelay = 0;

            if (this.dialog != null) {
                this.dialog.dismiss();
                dismissDelay = 500;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs after the delay, so getContext is read then, and only while the
                    // page shows: onPause has already dismissed the dialogs of a page left
                    // meanwhile. The dialog cannot be cancelled by the user.
                    if (!isResumed()) return;
                    dialog = new MaterialDialog.Builder(getContext())
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .content(R.string.dialog_save_message)
                            .progress(true, 100)
                            .cancelable(false)
                            .show();
                }
            };
            // new Handler() posts to the calling thread's looper, so this must be called from a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(runnable, dismissDelay);       // wait a bit before displaying the dialog
        }
    }

    /**
     * Show the status cleanerModel get error dialog.
     *
     * @param connection The connection to retry
     */
    protected void showGetErrorDialog(final GatewayConnection connection) {

        // Follows the same dismiss-and-delay steps as showProgressDialog.
        if(getActivity() != null) {
            int dismissDelay = 0;

            if (this.dialog != null) {
                this.dialog.dismiss();
                dismissDelay = 500;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A page left meanwhile shows nothing; its onResume fetches again.
                    if (!isResumed()) return;
                    dialog = new MaterialDialog.Builder(getContext())
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .content(R.string.dialog_get_error_message)
                            .negativeText(R.string.dialog_back)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (getActivity() != null) {
                                        // Back ends the whole activity with RESULT_CANCELED rather
                                        // than only leaving this page.
                                        getActivity().setResult(Activity.RESULT_CANCELED);
                                        getActivity().finish();
                                    }
                                }
                            })
                            .positiveText(R.string.dialog_retry)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry uses the connection captured when the dialog was
                                    // shown, not the current field.
                                    getData(connection);
                                }
                            })
                            .show();
                }
            };

            new Handler().postDelayed(runnable, dismissDelay);       // wait a bit before displaying the dialog
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a CleanerModel extra are ignored, and requestCode and resultCode play no
        // part.
        if(data!=null && data.hasExtra(CLEANER_MODEL_KEY)) {
            CleanerModel cleanerModel = (CleanerModel) data.getSerializableExtra(CLEANER_MODEL_KEY);
            onCleanerResult(cleanerModel);
        }
    }
}
