/*
 * Lets the user enter a name for the cleaner and sends it to the gateway through
 * EasyOnlineRequestHandler.renameAppliance. onResume copies the GatewayConnection from the shared
 * setup handler into a field, pre-fills any stored name and raises the keyboard; the request and
 * most dialogs depend on that field being set. The next button, or the keyboard's done action,
 * runs saveSettings, which checks the name with Utils and either starts the request or shows an
 * error dialog. A successful rename stores the name in the connection, the app settings and the
 * shared handler, then advances; a failed one offers retry or skip. Both dialogs are kept in
 * fields so closeDialog can dismiss them on pause and before advancing.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

/**
 * Setup step in which the user gives the cleaner a name
 */
public class MainSetupCleanerSetNameFragment extends MainSetupBaseFragment {

    private static final String TAG = "MainSetupCleanerSetNameFragment";

    /**
     * Set before a rename request is sent and cleared by its callbacks; while true, further
     * presses of next send nothing.
     */
    private boolean requesting;

    protected View view;

    /**
     * Filled from the shared handler in onResume and null before that; while null, saving only
     * logs and the guarded dialogs are not shown.
     */
    private GatewayConnection gatewayConnection;

    /**
     * Hold the last error dialog and the saving progress dialog so closeDialog can dismiss
     * whichever is open.
     */
    private MaterialDialog errorDialog;
    private MaterialDialog saveDialog;

    protected ImageView image;

    protected TextView title;

    protected TextView description;

    protected Button button;

    protected View backButton;

    protected ProgressBar spinner;

    protected TextView errorText;

    private HWEditText nameValue;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public MainSetupCleanerSetNameFragment() {
        // Required empty public constructor
    }

    //----------------------------------------------------------------------------------------------
    // Fragment lifecycle
    //----------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_setup_cleaner_name, container, false);
        setRootView(rootView);

        // Setup the layout
        this.title = (TextView) rootView.findViewById(R.id.setupTitle);
        this.title.setText(R.string.setup_cleaner_set_name_title);

        this.description = (TextView) rootView.findViewById(R.id.description);
        this.description.setText(R.string.setup_cleaner_set_name_description);

        this.nameValue = (HWEditText) rootView.findViewById(R.id.nameEditText);
        this.nameValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done key on the soft keyboard acts like the next button; any other action
                // returns false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                    return true;
                }
                return false;
            }
        });
        this.nameValue.setHint(inflater.getContext().getString(R.string.name_hint));


        this.errorText = (TextView) rootView.findViewById(R.id.errorText);

        this.button = (Button) rootView.findViewById(R.id.next);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        this.view = rootView;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a handler or a connection the field keeps its previous value, which is null on
        // the first resume, so a later save only logs.
        if (getSharedSetupHandler() != null && getSharedSetupHandler().getConnection() != null) {
            this.gatewayConnection = getSharedSetupHandler().getConnection();
            // Only a non-empty stored name is pre-filled, so a field the user has left empty is
            // not overwritten with an empty value.
            if (this.gatewayConnection.getName() != null && this.gatewayConnection.getName().length() > 0) {
                this.nameValue.setText("" + gatewayConnection.getName());
            }

            Log.d(TAG, "check gatewayConnection : " + this.gatewayConnection);
            Log.d(TAG, "check username : " + this.gatewayConnection.getUsername());
            Log.d(TAG, "check Endpoint : " + this.gatewayConnection.getEndpoint());
            Log.d(TAG, "check identifier : " + this.gatewayConnection.getIdentifier());

        } else {
            Log.d(TAG, "GatewayConnection is NULL");
        }

        // The keyboard is raised on every resume, not only on the first show of the page.
        showKeyboard(nameValue);
    }

    @Override
    public void onPause() {
        // Dismiss any open dialog before pausing so it does not stay on screen after the page is
        // left.
        closeDialog();
        super.onPause();
    }

    /**
     * A valid name starts the rename. A null or too-short name shows a close-only dialog. Any
     * other rejected name shows that the name cannot be used.
     */
    public void saveSettings() {
        String cleanerName = this.nameValue.getText();

        // Branches in order: a valid name is sent; a null name gets the too-short dialog; a name
        // failing cleanerNameIsLongEnough also gets it; a long enough name that isValidCleanerName
        // still rejects gets the not-allowed dialog.
        if (Utils.isValidCleanerName(cleanerName) && cleanerName != null) {
            Log.d(TAG, "" + this.gatewayConnection);
            setCleanerName(cleanerName);
        } else if (cleanerName == null) {
            showNameTooShortError();
        } else if (!Utils.cleanerNameIsLongEnough(cleanerName)) {
            showNameTooShortError();
        } else {
            showLinkNameNotAllowedError();
        }

    }

    private void setCleanerName(final String linkName) {

        if (this.gatewayConnection != null) {

            // Repeated taps while a request is pending are ignored, so only one rename is in
            // flight at a time.
            if (!requesting) {

                requesting = true;
                // The progress dialog is not dismissed by the error callback; it stays until a
                // dialog button or next() calls closeDialog.
                showSavingProgressDialog();

                EasyOnlineRequestHandler.renameAppliance(this.gatewayConnection, linkName, new Response.Listener<AuthGatewayModel>() {
                    @Override
                    public void onResponse(AuthGatewayModel authGatewayModel) {

                        if (gatewayConnection != null) {

                            requesting = false;
                            //let's set this as default gateway in the settings
                            Log.d(TAG, "Response " + authGatewayModel);

                            // The name is written into the settings before storeSettings so it is
                            // persisted, then the updated connection is published app-wide and the
                            // returned gateway model is handed to the shared handler before
                            // advancing.
                            gatewayConnection.setName(linkName);
                            App.getInstance().getSettings().setGatewayName(linkName);
                            App.getInstance().getSettings().storeSettings();
                            App.getInstance().setGatewayConnection(gatewayConnection);
                            getSharedSetupHandler().setLinkedGateway(authGatewayModel);
                            getSharedSetupHandler().setNameSet(true);
                            next();
                        } else {
                            Log.d(TAG, "Gateway Connection in response is NULL");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag first lets a retry send a new request after the error
                        // dialog is closed.
                        requesting = false;
                        Log.d(TAG, "Error Response");

                        showErrorDialog();

                        if (error != null && error.networkResponse != null) {
                            Log.d(TAG, "Error Response : " + error.networkResponse.statusCode);
                        }
                    }
                });

            }
        } else {
            Log.d(TAG, "Gateway Connection before sending request is NULL");
        }

    }

    private void showSavingProgressDialog() {

        // Shown only once onResume has provided a connection and the name field exists.
        if (this.gatewayConnection != null && this.nameValue != null) {
            saveDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .content(R.string.dialog_save_message)
                    .cancelable(false)
                    .progress(true, 1)
                    .show();
        }
    }

    private void showErrorDialog() {

        // The answer may come after the user has left the page
        if (this.gatewayConnection != null && this.nameValue != null && getActivity() != null) {

            // Not cancelable, so the user must choose: retry only closes both dialogs and leaves
            // the name on screen to send again with next, while skip goes through skipSetLinkName.
            errorDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources()
                            .getColor(R.color.dialogBackgroundColor))
                    .content(R.string.dialog_save_error_message)
                    .cancelable(false)
                    .positiveText(R.string.dialog_retry)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            closeDialog();
                        }
                    })
                    .negativeText(R.string.dialog_skip)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            skipSetLinkName();
                        }
                    })
                    .show();
        }
    }

    private void showNameTooShortError() {

        // Same guard as the progress dialog; with no connection, nothing is shown and the button
        // press has no visible effect.
        if (this.gatewayConnection != null && this.nameValue != null) {

            errorDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources()
                            .getColor(R.color.dialogBackgroundColor))
                    .content(R.string.setup_cleaner_name_too_short)
                    .cancelable(false)
                    .positiveText(R.string.dialog_close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            closeDialog();
                        }
                    })
                    .show();
        }
    }

    private void showLinkNameNotAllowedError() {

        if (this.getActivity() != null) {

            // Unlike the other dialogs, this one does not call cancelable(false) and needs only an
            // attached activity, not a connection.
            errorDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources()
                            .getColor(R.color.dialogBackgroundColor))
                    .content(R.string.setup_cleaner_incorrect_name)
                    .positiveText(R.string.dialog_close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            closeDialog();
                        }
                    })
                    .show();
        }
    }


    @Override
    protected void next() {
        // Dialogs are dismissed first so none remains over the next page; setting the flag here
        // also covers the skip path, which never reaches the success callback.
        closeDialog();
        getSharedSetupHandler().setNameSet(true);
        super.next();
    }

    private void closeDialog() {
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        if (this.saveDialog != null) {
            this.saveDialog.dismiss();
        }
    }

    private void skipSetLinkName() {

        // Skip proceeds only if the app already holds a connection: it stores that connection's
        // identifier in the settings, then publishes this fragment's connection field and advances
        // without renaming.
        if (App.getInstance().getGatewayConnection() != null) {
            GatewayConnection gatewayConnection = App.getInstance().getGatewayConnection();
            App.getInstance().getSettings().setGatewayIdentifier(gatewayConnection.getIdentifier());
            App.getInstance().getSettings().storeSettings();
            App.getInstance().setGatewayConnection(this.gatewayConnection);
            next();
        } else {
            Log.d(TAG, "Gateway Connection in skipSetLinkName is NULL");
        }

    }

    /**
     * Automatically show the keyboard on the view
     *
     * @param view view
     */
    @Override
    protected void showKeyboard(final View view) {
        // The synthetic tap runs 200 ms after posting, on the looper of the thread that created
        // the Handler, which is the thread that called onResume.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Nothing happens unless the host is a UserSetupFlowActivity that reports
                // isRunning and the view is non-null; a detached fragment fails the instanceof
                // check because getActivity() is null.
                if (getActivity() instanceof UserSetupFlowActivity) {

                    UserSetupFlowActivity userSetupFlowActivity = (UserSetupFlowActivity) (getActivity());

                    if (userSetupFlowActivity.isRunning() && view != null) {
                        // A down event followed by an up event at x equal to the view width and y
                        // 0 acts as a tap on the field's top-right corner; for a view 300 px wide,
                        // both events land at (300, 0).
                        view.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.getWidth(), 0, 0));
                        view.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth(), 0, 0));
                    }

                }
            }
        }, 200);

    }
}
