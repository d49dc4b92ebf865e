package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.espressif.iot.esptouch.IEsptouchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.Hex;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleaner;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleanerFinder;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task.CleanerRequestLinkPasswordRunnable;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect.EspTouchConnectRunnable;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTokenModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

/**
 * Drives cleaner setup: a local scan, then ESP touch, then the link-password request, then account
 * linking. Each step is broadcast as a CleanerEspSetupServiceStatus.
 */
public class CleanerEspSetupService extends Service {
    public static final String TAG = "CleanerEspSetupService";
    public static final String CLEANER_SETUP_STATUS_BROADCAST = "cleaner_setup_result";
    public static final String CLEANER_SETUP_STATUS_KEY = "cleaner_setup_status";
    public static final String CLEANER_SETUP_RESULT_KEY = "cleaner_setup_result";

    /**
     * The task started last. linkCleanerToAccount cancels the previous one before starting
     * another, but a cancelled task's worker may run on for a while beside it.
     */
    private FindAndLinkCleanerToAccountTask linkTask;

    private LocalCleaner cleaner;

    boolean bound = false;

    // Used for link task
    private String username, hashedPassword, ssid, bssid, passwordForWiFi;

    private CleanerEspSetupServiceStatus currentStatus = CleanerEspSetupServiceStatus.READY;
    private LocalCleaner cleanerToLink = null;
    private String cloudLinkPassword;
    private AuthGatewayModel result;

    /**
     * Allows a {@link CleanerEspSetupServiceBinder} to get a reference the service, so the service can be controlled by the binding Fragment
     */
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return new CleanerEspSetupServiceBinder(this);
    }

    /**
     * Keeps track of the binding state changing
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        stopSelf();
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill the system recreates the service, but no link task is restarted, so status
        // returns to READY.
        return START_STICKY;
    }

    /**
     * doInBackground runs on a worker thread. onProgressUpdate and onPostExecute run on the main
     * thread, so status and result are only written there.
     */
    private class FindAndLinkCleanerToAccountTask extends AsyncTask<Void, CleanerEspSetupServiceStatus, AuthGatewayModel> {
        private String username, hashedPassword, ssid, bssid, passwordForWiFi;

        public FindAndLinkCleanerToAccountTask(String username, String hashedPassword, String ssid, String bssid, String passwordForWiFi) {
            this.username = username;
            this.hashedPassword = hashedPassword;
            this.ssid = ssid;
            this.bssid = bssid;
            this.passwordForWiFi = passwordForWiFi;
            Log.d(TAG, "created new task");
        }

        /**
         * Background task;
         * <p/>
         * first performs a local scan, so we have a list of local devices in the network
         * then tries to broadcast its details to the cleaner to be linked using {@link nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect.EspTouchConnectRunnable}
         * <p/>
         * If ESP does not find the cleaner and we see a new cleaner in the refreshed local device list, we will use that.
         * (This will only work if we are the only one on the WiFi Network that is trying to do this at the moment!)
         * Otherwise we will most likely end up assuming the wrong Cleaner!
         * <p/>
         * If a Cleaner was discovered we will connect to it using {@link CleanerRequestLinkPasswordRunnable} to get the LinkPassword
         * <p/>
         * If this succeeds we will use the {@link nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler} to link the Cleaner to the account
         */
        @Override
        protected AuthGatewayModel doInBackground(Void... params) {
            Log.d(TAG, "-------------- Starting setup service task ---------------");
            // This task's own cleaner: a cancelled task may still be running beside a new one
            LocalCleaner cleaner = null;
            publishProgress(CleanerEspSetupServiceStatus.DOING_FIRST_LOCAL_SCAN);

            /** Do the first Local scan **/
            Log.d(TAG, "\nScanning local network for devices for the first time for device list comparison");
            final LocalCleanerFinder first = new LocalCleanerFinder();
            // Called directly, so the scan runs synchronously on this worker thread. Cleaners
            // found now form the baseline, and none of them can be picked as the new cleaner
            // later.
            first.doInBackground(1);
            //Store result for comparison later
            List<LocalCleaner> firstResult = first.getFinalCleanerList();
            Log.d(TAG, "First local scan found " + first.getFinalCleanerList().size() + " cleaners");

            publishProgress(CleanerEspSetupServiceStatus.ESP_CONNECTING);

            /**  Let the cleaner connect using ESP touch **/
            EspTouchConnectRunnable espTouch = new EspTouchConnectRunnable(CleanerEspSetupService.this, ssid, bssid, passwordForWiFi);
            // run() is called directly and blocks until ESP touch finishes, so getResult() below
            // sees its final state.
            espTouch.run();

            // Try to get the result
            IEsptouchResult espResult = espTouch.getResult();

            // if null, do a second local devicescan and see which new cleaners we find compared to the first scan
            if (espResult == null || espResult.getInetAddress() == null || espResult.getBssid() == null || espResult.isCancelled()) {
                Log.e(TAG, "No cleaner found using ESP - trying to see if cleaner connected anyway");
                logESPError(username);
                publishProgress(CleanerEspSetupServiceStatus.DOING_SECOND_LOCAL_SCAN);
                Log.d(TAG, "Scanning local network for devices for the second time for device list comparison");
                final LocalCleanerFinder second = new LocalCleanerFinder();
                second.doInBackground(1);
                Log.d(TAG, "Second local scan found " + second.getFinalCleanerList().size() + " cleaners");
                Log.d(TAG, second.getFinalCleanerList().toString());

                //Compare the local scan lists to see what cleaners were added since the first scan
                List<LocalCleaner> cleaners = getCleanersNotInFirstList(firstResult, second.getFinalCleanerList());
                // Only the first new cleaner is used. If another device joined the network during
                // setup, the wrong one may be chosen.
                if (cleaners.isEmpty() || cleaners.get(0) == null) {
                    Log.d(TAG, "Comparing scan lists finds " + cleaners.size() + " new cleaners");
                    publishProgress(CleanerEspSetupServiceStatus.NO_CLEANERS_FOUND);
                    return null;
                }
                cleaner = cleaners.get(0);
            } else {
                Log.d(TAG, "cleaner found in ESP");
                // The BSSID reported by ESP is a hex string, and it is converted to the raw bytes
                // used as the cleaner's MAC address.
                cleaner = new LocalCleaner(espResult.getInetAddress(), Hex.hexStringToBytes(espResult.getBssid()));
            }

            //Did we find a cleaner through a second scan or through ESP scan?
            if (cleaner != null) {
                publishProgress(CleanerEspSetupServiceStatus.LOCAL_CLEANER_FOUND);

                Log.d(TAG, "connecting to cleaner " + cleaner);
                publishProgress(CleanerEspSetupServiceStatus.REQUESTING_CLOUD_LINK_PASSWORD);
                /*** To register the cleaner we need the link password, which is requested from the cleaner **/
                CleanerRequestLinkPasswordRunnable runnable = new CleanerRequestLinkPasswordRunnable(cleaner);
                runnable.run();
                final byte[] linkPassword = runnable.getLinkPassword();
                //check if this is valid. If it is then we can now try to add the right cleaner to your account
                if (linkPassword == null || linkPassword.length < 1 || isCancelled()) {
                    Log.e(TAG, "Could not get CloudLinkPassword, result was " + linkPassword);
                    logCloudLinkPasswordError(cleaner, username, runnable);
                    publishProgress(CleanerEspSetupServiceStatus.REQUESTING_CLOUD_LINK_PASSWORD_FAILED);
                    return null;
                } else if (!isCancelled()) {
                    publishProgress(CleanerEspSetupServiceStatus.LINKING_ACCOUNT);
                    /*** Linking cleaner to account **/
                    RequestFuture<AuthGatewayTokenModel> future = RequestFuture.newFuture();
                    // MAC and link password go to the server hex-encoded. The future serves as
                    // both success and error listener, so get() returns the response or throws.
                    EasyOnlineRequestHandler.linkApplianceToAccount(username, hashedPassword,
                            AuthGatewayTypeEnum.Cleaner, Hex.bytesToHex(cleaner.getMacAddress()),
                            Hex.bytesToHex(linkPassword), future, future);

                    AuthGatewayModel result = null;
                    try {
                        // Blocks for up to 10 seconds. A timeout or server error lands in the
                        // catch below.
                        result = future.get(10, TimeUnit.SECONDS);
                        publishProgress(CleanerEspSetupServiceStatus.LINKING_SUCCEEDED);
                        return result;
                    } catch (Exception e) {
                        // If the appliance is already linked, linking gives a 409 error.
                        // If a 409 occurs, just return the gateway from the account
                        if (e.getCause() instanceof VolleyError) {
                            //Don't do this if we were canceled;
                            if (!isCancelled()) {
                                VolleyError volleyError = (VolleyError)e.getCause();
                                if (volleyError.networkResponse != null) {
                                    if (volleyError.networkResponse.statusCode == 409) {
                                        RequestFuture<AuthGatewayModel> future2 = RequestFuture.newFuture();
                                        EasyOnlineRequestHandler.getGatewayByTypeAndMacAddress(Hex.bytesToHex(cleaner.getMacAddress()), AuthGatewayTypeEnum.Cleaner, future2, future2);
                                        try {
                                            Log.d(TAG, "Cleaner was already in account");
                                            result = future2.get(10, TimeUnit.SECONDS);
                                            publishProgress(CleanerEspSetupServiceStatus.LINKING_SUCCEEDED);
                                            return result;
                                        } catch (Exception e1) {
                                        }
                                    }
                                }
                            }
                        }
                        // Every successful path has already returned, so result is always null
                        // when execution reaches this point.
                        if (result == null) {
                            Log.e(TAG, "Could not get Link Cleaner to account");
                            publishProgress(CleanerEspSetupServiceStatus.LINKING_FAILED);
                            return null;
                        }
                    }
                }
            }
            // Reached only if this task's cleaner is null at the check above.
            Log.e(TAG, "Unknown error, no result");
            publishProgress(CleanerEspSetupServiceStatus.NO_CLEANERS_FOUND);
            return null;
        }


        @Override
        protected void onPostExecute(AuthGatewayModel result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // Delay the broadcast so it is sent after the result has been set
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        broadcastStatus();
                    }
                };
                Handler handler = new Handler();
                // The posted runnable runs only after this main-thread callback returns, so
                // setResult below has already stored the result when broadcastStatus reads it.
                handler.postDelayed(runnable, 100);


                setResult(result);
            } else {
                Log.d(TAG, "progress update - task canceled");
            }
            // Clears the shared field whether or not the task was cancelled.
            cleaner = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(CleanerEspSetupServiceStatus... statuses) {
            super.onProgressUpdate(statuses);
            if (!isCancelled()) {
                // Every publishProgress call passes exactly one status.
                setCurrentStatus(statuses[0]);
                broadcastStatus();
            } else {
                Log.d(TAG, "progress update - task canceled");
            }
        }
    }

    public void linkCleanerToAccount(String username, String hashedPassword, String ssid, String bssid, String passwordForWiFi) {
        this.username = username;
        this.hashedPassword = hashedPassword;
        this.ssid = ssid;
        this.bssid = bssid;
        this.passwordForWiFi = passwordForWiFi;
        // cancel(true) interrupts the old worker. Its callbacks check isCancelled, so it stops
        // broadcasting. The new task keeps its own copy of the arguments.
        if (linkTask != null && !linkTask.isCancelled()) {
            linkTask.cancel(true);
        }
        Log.d(TAG, "starting task user = " + username + " ssid =" + ssid + " bssid =" + bssid);
        linkTask = new FindAndLinkCleanerToAccountTask(username, hashedPassword, ssid, bssid, passwordForWiFi);
        // Runs on the thread pool, so it is not queued behind other AsyncTasks on the default
        // serial executor.
        linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Broadcasts the current status through this app's LocalBroadcastManager
     * <p/>
     * Any activity or fragment of this app can register a Receiver there to receive this Broadcast
     */
    public void broadcastStatus() {
        Log.d(TAG, "broadcasting currentStatus " + currentStatus);
        Intent intent = getCurrentStatusIntent(currentStatus);
        //When result is positive we want to broadcast the result back to the fragment so it can take control of the result flow
        if (CleanerEspSetupServiceStatus.LINKING_SUCCEEDED == currentStatus) {
            // The result is attached only on success. All other statuses carry just the status
            // extra.
            intent.putExtra(CLEANER_SETUP_RESULT_KEY, getResult());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Intent getCurrentStatusIntent(CleanerEspSetupServiceStatus status) {
        Intent intent = new Intent();
        intent.setAction(CLEANER_SETUP_STATUS_BROADCAST);
        // Restricts delivery to receivers inside this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra(CLEANER_SETUP_STATUS_KEY, status);
        return intent;
    }

    public void cancel() {
        if (linkTask != null && !linkTask.isCancelled()) {
            linkTask.cancel(true);
        }
        // Resets the status without broadcasting it, so listeners are not told about the reset.
        setCurrentStatus(CleanerEspSetupServiceStatus.READY);
    }

    public CleanerEspSetupServiceStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(CleanerEspSetupServiceStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setCleaner(LocalCleaner cleaner) {
        this.cleaner = cleaner;
    }

    public LocalCleaner getCleanerToLink() {
        return cleanerToLink;
    }

    public void setCleanerToLink(LocalCleaner cleanerToLink) {
        this.cleanerToLink = cleanerToLink;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPasswordForWiFi() {
        return passwordForWiFi;
    }

    public void setPasswordForWiFi(String passwordForWiFi) {
        this.passwordForWiFi = passwordForWiFi;
    }

    public String getCloudLinkPassword() {
        return cloudLinkPassword;
    }

    public void setCloudLinkPassword(String cloudLinkPassword) {
        this.cloudLinkPassword = cloudLinkPassword;
    }

    public AuthGatewayModel getResult() {
        return result;
    }

    public void setResult(AuthGatewayModel result) {
        this.result = result;
    }



    /**
     * Compares 2 lists and returns cleaners from second if they cannot be found in first
     */
    public static List<LocalCleaner> getCleanersNotInFirstList(List<LocalCleaner> first, List<LocalCleaner> second) {
        List<LocalCleaner> result = new ArrayList<>();
        for (LocalCleaner cleaner : second) {
            if (first.contains(cleaner)) {
                //We don't care about stuff that isn't new, so ignore this
            } else {
                //found a cleaner that is not present in first list
                result.add(cleaner);
            }
        }
        return result;
    }

    /**
     * Logging errors are swallowed so analytics can never break the setup flow.
     */
    private void logCloudLinkPasswordError(LocalCleaner cleaner, String username, CleanerRequestLinkPasswordRunnable runnable) {
        try {
            CustomEvent event = new CustomEvent("Could not get CloudLinkPassword");
            event.putCustomAttribute("Cleaner Mac", "" + cleaner);
            event.putCustomAttribute("User", username);
            event.putCustomAttribute("State", "" + runnable.getState().getMessage());
            event.putCustomAttribute("Broadcast Address", "" + runnable.getBroadcastAddress());

            Crashlytics.getInstance().answers.logCustom(event);
            Crashlytics.log(event.toString());
        } catch (Exception e) {
        } // Ignore logging failures
    }

    private void logESPError(String username) {
        try {
            CustomEvent event = new CustomEvent("No cleaner found using ESP");
            event.putCustomAttribute("User", username);

            Crashlytics.getInstance().answers.logCustom(event);
            Crashlytics.log(event.toString());
        } catch (Exception e) {
        } // Ignore logging failures
    }
}
