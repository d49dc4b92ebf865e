/*
 * Entry screen that decides where the app starts. On every onResume it runs a MainBootTask against
 * the App-wide GatewayConnection. Depending on the task's callback, it then saves the connection
 * to settings and opens HomeActivity, shows a retry/back dialog, or sends the user to the intro,
 * cleaner selection or cleaner setup. An incoming data Uri with username, password and identifier
 * query parameters can seed the stored account or cleaner before that boot. mIsRunning is true
 * between onResume and onPause and gates the boot callbacks and device-list responses. Results
 * from the setup screens restart the activity or log out through the static helpers.
 */
package nl.daldevio.android.cleaner.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.ApplicationSettings;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    /**
     * Names of the query parameters read from the incoming data Uri in onCreate and in
     * createConnectionFromOutsideIntent.
     */
    public static final String USERNAME_OUTSIDE_INTENT_KEY = "username";
    public static final String PASSWORD_OUTSIDE_INTENT_KEY = "password";
    public static final String IDENTIFIER_OUTSIDE_INTENT_KEY = "identifier";
    /**
     * The shared listener for the device-list request made by decideBackOption. It is created in
     * onCreate, so decideBackOption relies on onCreate having run.
     */
    public CleanerMultiDecideListener cleanerMultiDecideListener;
    /**
     * Replaced by a new task on each onResume.
     */
    private MainBootTask task = null;
    /**
     * The dialog currently shown, if any. Each show method dismisses it before posting a new one,
     * and onPause dismisses it.
     */
    private MaterialDialog errorDialog;
    /**
     * True between onResume and onPause. Boot callbacks and device-list responses that arrive
     * while it is false are dropped.
     */
    private boolean mIsRunning;

    /**
     * Chooses the request code and the slide-in extra in openCleanerSetup. A user setup result
     * clears it, and openCleanerSetup sets it back to true after using the false value once.
     */
    private boolean shouldOpenCleanerSetupAsFirstPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A data Uri means an outside launch. With no stored account and all three parameters
        // present, a whole new account is saved. Otherwise a present identifier alone replaces the
        // selected cleaner and keeps the stored username and hashed password, so passed
        // credentials are ignored when an account already exists.
        if (getIntent().getData() != null) {
            Log.d(TAG, "coming in with data from another source");
            String username = getIntent().getData().getQueryParameter(USERNAME_OUTSIDE_INTENT_KEY);
            String password = getIntent().getData().getQueryParameter(PASSWORD_OUTSIDE_INTENT_KEY);
            String identifier = getIntent().getData().getQueryParameter(IDENTIFIER_OUTSIDE_INTENT_KEY);
            if (!App.getInstance().getGatewayConnection().haveAccount() && username != null && password != null && identifier != null) {
                Log.d(TAG, "saving account and cleaner data and using it for boot");
                // The password query value is stored as the hashed password unchanged. The three
                // trailing constructor arguments are null.
                GatewayConnection newConnection = createConnectionFromOutsideIntent(getIntent().getData());
                App.getInstance().getSettings().setUsername(newConnection.getUsername());
                App.getInstance().getSettings().setHashedPassword(newConnection.getHashedPassword());
                App.getInstance().getSettings().setGatewayIdentifier(newConnection.getIdentifier());
                // Settings are stored before setGatewayConnection, so the persisted values match
                // the connection the boot task uses in onResume.
                App.getInstance().getSettings().storeSettings();
                App.getInstance().setGatewayConnection(newConnection);
            } else if (identifier != null) {
                Log.d(TAG, "saving cleaner identifier and using it for boot");
                GatewayConnection existingConnection = App.getInstance().getGatewayConnection();
                GatewayConnection newConnection = new GatewayConnection(existingConnection.getUsername(), existingConnection.getHashedPassword(), identifier, null, null, null);
                App.getInstance().getSettings().setGatewayIdentifier(identifier);
                App.getInstance().getSettings().storeSettings();
                App.getInstance().setGatewayConnection(newConnection);
            }
            // Clearing the data keeps the parameters from being applied a second time from this
            // Intent.
            getIntent().setData(null);
        } else {
            Log.d(TAG, "clean start of activity, no extra data");
        }
        setContentView(R.layout.activity_main);

        cleanerMultiDecideListener = new CleanerMultiDecideListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Later boot callbacks and device-list responses now do nothing, and any open error dialog
        // is dismissed along with it.
        mIsRunning = false;
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsRunning = true;
        // A new boot runs on every resume: after setup screens return, after a retry button, and
        // on first start. It uses whatever connection App holds at that moment.
        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queueing on the
        // serial default executor.
        task = new MainBootTask(App.getInstance().getGatewayConnection());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // With no fragments on the back stack, finishAffinity closes all of this task's activities
        // instead of returning to an earlier screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishAffinity();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the three request codes below are acted on; any other result is ignored.
        if (requestCode == UserSetupFlowActivity.SETUP_USER_REQUEST) {
            //this is not the very first time anymore, so let the next onResult know this
            shouldOpenCleanerSetupAsFirstPage = false;
        }
        // Cancelling a setup opened with the initial code wipes the account and restarts from the
        // intro path.
        if (requestCode == CleanerSetupActivity.SETUP_INITIAL_CLEANER_REQUEST && resultCode == RESULT_CANCELED) {
            logoutToIntro(this);
        }
        // A cleaner set up successfully restarts this activity in a fresh task, so the boot checks
        // run again with the new cleaner.
        if (requestCode == CleanerSetupActivity.SETUP_SECONDARY_CLEANER_REQUEST && resultCode == RESULT_OK) {
            restartToMainActivity(this);
        }
    }

    /**
     * Clears the stored settings and replaces the live connection with an empty one. It then marks
     * the user as logged out and stores that before restarting. The logged-out flag is set after
     * clearSettings, so the clear does not reset it.
     */
    public static void logoutToIntro(Activity activity) {
        App.getInstance().getSettings().clearSettings();
        App.getInstance().setGatewayConnection(new GatewayConnection());
        App.getInstance().getSettings().setUserLoggedOut(true);
        App.getInstance().getSettings().storeSettings();
        restartToMainActivity(activity);
    }

    /**
     * Keeps the username and password but drops the endpoint and identifier, both in settings and
     * in the live connection. It then opens CleanerSelectActivity with SHOULD_LOG_OUT_ON_BACK set.
     */
    public static void backToCleanerSelect(Activity activity) {
        //remove only the cleaner identity, keep account info.
        App.getInstance().getSettings().setEndPoint(null);
        //as long as the cleaner is not removed it will continue to pick the last selected cleaner
        App.getInstance().getSettings().setGatewayIdentifier(null);
        //update the gatewayconnection
        App.getInstance().getGatewayConnection().setIdentifier(null);

        Intent i = new Intent(App.getInstance(), CleanerSelectActivity.class);
        i.putExtra(CleanerSelectActivity.SHOULD_LOG_OUT_ON_BACK, true);
        activity.startActivity(i);
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task and starts MainActivity
     * as its only one, so onCreate and a fresh boot run from scratch.
     */
    public static void restartToMainActivity(Activity activity) {
        Intent i = new Intent(App.getInstance(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    //an error occurred, decide whether to go to cleaner select, cleaner setup or the intro
    public void decideBackOption(Activity activity) {
        Log.d(TAG, "" + activity);
        // Without App, a connection or the network, the device list cannot be fetched, so the user
        // is logged out. Otherwise cleanerMultiDecideListener handles the answer: at least one
        // cleaner leads to cleaner select, none leads to cleaner setup, and a request error leads
        // to logout.
        if (App.getInstance() == null || App.getInstance().getGatewayConnection() == null || !Utils.isOnline()) {
            Log.d(TAG, "decideBackOptioncan't connect in any way, logoutToIntro");
            logoutToIntro(activity);
        } else {
            Log.d(TAG, "decideBackOptionrequesting device list");
            GatewayConnection connection = App.getInstance().getGatewayConnection();
            EasyOnlineRequestHandler.requestDevices(connection.getUsername(), connection.getHashedPassword(), cleanerMultiDecideListener, cleanerMultiDecideListener);
        }
    }

    public void openIntro(Activity activity) {
        Intent i = new Intent(activity, UserSetupFlowActivity.class);

        // Started for a result so onActivityResult can clear shouldOpenCleanerSetupAsFirstPage
        // when the user setup returns.
        activity.startActivityForResult(i, UserSetupFlowActivity.SETUP_USER_REQUEST);
    }


    public void openCleanerSetup(Activity activity) {
        Intent i = new Intent(activity, CleanerSetupActivity.class);
        // Example: on a first call the flag is true, so SETUP_SECONDARY_CLEANER_REQUEST is used
        // with the slide-in extra, and a RESULT_OK restarts this activity. After a user setup
        // result the flag is false, so SETUP_INITIAL_CLEANER_REQUEST is used and a RESULT_CANCELED
        // logs out. The flag is then reset to true for the next call.
        int requestCode = shouldOpenCleanerSetupAsFirstPage ? CleanerSetupActivity.SETUP_SECONDARY_CLEANER_REQUEST : CleanerSetupActivity.SETUP_INITIAL_CLEANER_REQUEST;
        if (shouldOpenCleanerSetupAsFirstPage) {
            i.putExtra(CleanerSetupActivity.SETUP_CLEANER_SLIDE_INITIAL_FROM_BOTTOM, true);
        } else {
            shouldOpenCleanerSetupAsFirstPage = true;
        }
        //start setup for result so we can catch a close call
        activity.startActivityForResult(i, requestCode);
    }

    public void showHome() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    /**
     * Boot task bound to this activity. Each callback checks mIsRunning first, so a task that
     * finishes after onPause changes nothing on screen.
     */
    private class MainBootTask extends BootTask {

        public MainBootTask(GatewayConnection gatewayConnection) {
            super(gatewayConnection);
        }

        @Override
        protected void onValidGatewayConnection(GatewayConnection gatewayConnection) {
            //update the settings and local application info with the new gateway connection
            if (MainActivity.this != null && mIsRunning) {

                // Copies every field of the validated connection into settings, marks the user
                // logged in and stores it all before making the connection App-wide, so the next
                // launch boots from the same values.
                ApplicationSettings settings = App.getInstance().getSettings();
                settings.setGatewayIdentifier(gatewayConnection.getIdentifier());
                settings.setUsername(gatewayConnection.getUsername());
                settings.setHashedPassword(gatewayConnection.getHashedPassword());
                settings.setEndPoint(gatewayConnection.getEndpoint());
                settings.setGatewayName(gatewayConnection.getName());
                settings.setUserLoggedOut(false);
                settings.storeSettings();
                App.getInstance().setGatewayConnection(gatewayConnection);

                showHome();
            }
        }

        @Override
        protected void onLoginError(Exception exception) {
            //display error
            if (mIsRunning) {
                showErrorDialog();
            }
        }

        @Override
        protected void onGatewayConfigError(ConfigError errorID) {
            Log.d(TAG, "exception boot process =" + errorID.name());
            if (mIsRunning) {
                // Only NO_CONNECTION offers a retry. Both missing-account cases go to the intro,
                // and the three cleaner errors ask the server which cleaners remain through
                // decideBackOption.
                switch (errorID) {
                    case NO_CONNECTION: {
                        showConnectionErrorDialog();
                        break;
                    }
                    case NO_CONNECTION_MISSING_ACCOUNT: {
                        // we have no account so we can't retry
                        openIntro(MainActivity.this);
                        break;
                    }
                    case MISSING_ACCOUNT: {
                        // The username or passwords are missing
                        // go back to login
                        openIntro(MainActivity.this);
                        break;
                    }
                    case NO_SELECTED_CLEANER: {
                        decideBackOption(MainActivity.this);
                        break;
                    }
                    case NO_ACCESS_TO_CLEANER_NONE_LEFT: {
                        decideBackOption(MainActivity.this);
                        break;
                    }
                    case NO_ACCESS_TO_CLEANER_OTHERS_AVAILABLE: {
                        decideBackOption(MainActivity.this);
                        break;

                    }
                }
            } else {
                Log.d(TAG, "not acting on exception, not running activity, as mIsRunning = " + mIsRunning);
            }
        }
    }

    private void showNoAccessToCleanerError() {
        if (MainActivity.this != null && mIsRunning) {


            int delay = 0;
            if (errorDialog != null) {
                errorDialog.dismiss();
                delay = 500;
            }

            Runnable showDialog = new Runnable() {
                @Override
                public void run() {
                    errorDialog = new MaterialDialog.Builder(MainActivity.this)
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .content(R.string.no_access_cleaner)
                            .negativeText(R.string.dialog_back)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    MainActivity.this.decideBackOption(MainActivity.this);
                                    errorDialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(showDialog, delay);

        }
    }

    private void showErrorDialog() {
        if (MainActivity.this != null && mIsRunning) {

            // If a dialog is already open, it is dismissed and the new one is posted 500 ms later.
            // With none open, it is posted at once through a Handler on the calling thread's
            // looper, which is the UI thread for boot callbacks.
            int delay = 0;
            if (errorDialog != null) {
                errorDialog.dismiss();
                delay = 500;
            }

            Runnable showDialog = new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be cancelled, so the user must choose. Back lets
                    // decideBackOption pick the next screen; retry calls onResume.
                    errorDialog = new MaterialDialog.Builder(MainActivity.this)
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .content(R.string.connection_error_message)
                            .negativeText(R.string.dialog_back)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    MainActivity.this.decideBackOption(MainActivity.this);
                                    errorDialog.dismiss();
                                }
                            })
                            .positiveText(R.string.dialog_retry)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Calling onResume directly sets mIsRunning and starts a fresh
                                    // MainBootTask without a lifecycle change.
                                    MainActivity.this.onResume();
                                    errorDialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(showDialog, delay);
        }
    }

    private void showConnectionErrorDialog() {
        if (MainActivity.this != null && mIsRunning) {
            Log.d(TAG, "showing connection error dialog");
            // Uses the same dismiss-then-delay timing as showErrorDialog.
            int delay = 0;
            if (errorDialog != null) {
                errorDialog.dismiss();
                delay = 500;
            }
            Runnable showDialog = new Runnable() {
                @Override
                public void run() {
                    errorDialog = new MaterialDialog.Builder(MainActivity.this)
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .title(R.string.dialog_internet_connection_error)
                            .content(R.string.dialog_internet_connection_error_msg)
                            .negativeText(R.string.dialog_back)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Here back logs out straight to the intro instead of asking
                                    // decideBackOption.
                                    MainActivity.logoutToIntro(MainActivity.this);
                                    errorDialog.dismiss();
                                }
                            })
                            .positiveText(R.string.dialog_retry)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    MainActivity.this.onResume();
                                    errorDialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(showDialog, delay);
        }
    }

    /**
     * Receives the device list requested by decideBackOption. It checks the mIsRunning of the
     * activity it was built with, so a response that arrives after onPause is dropped.
     */
    private class CleanerMultiDecideListener implements Response.ErrorListener,
            Response.Listener<EasyOnlineDevicesResponse> {
        private MainActivity activity;

        public CleanerMultiDecideListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(EasyOnlineDevicesResponse easyOnlineDevicesResponse) {
            // Example: a list with two cleaners opens cleaner select, and an empty list opens
            // cleaner setup; neither happens unless the activity is running.
            if (activity != null && activity.mIsRunning && easyOnlineDevicesResponse.getDevices(AuthGatewayTypeEnum.Cleaner).length > 0) {
                //lets just return to the cleaner select
                backToCleanerSelect(activity);
            } else if (activity != null && activity.mIsRunning) {
                openCleanerSetup(activity);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity != null && activity.mIsRunning) {
                // Any request error, such as rejected credentials or a network failure, clears the
                // account and restarts.
                logoutToIntro(activity);
            }
        }
    }

    /**
     * Builds a connection from the Uri query parameters. A missing parameter comes through as
     * null, and a null Uri gives null.
     */
    private GatewayConnection createConnectionFromOutsideIntent(Uri intentData) {
        if (intentData != null) {
            String username, password, identifier;
            username = intentData.getQueryParameter(USERNAME_OUTSIDE_INTENT_KEY);
            password = intentData.getQueryParameter(PASSWORD_OUTSIDE_INTENT_KEY);
            identifier = intentData.getQueryParameter(IDENTIFIER_OUTSIDE_INTENT_KEY);
            return new GatewayConnection(username, password, identifier, null, null, null);
        } else {
            return null;
        }
    }
}
