/*
 * Links a cleaner to an account during ad hoc setup by talking first to the cleaner over Wi-Fi and
 * then to the account service. A client binds, gets this instance from the binder and calls
 * startLinkTask. The background task gets the cleaner's answer to the account challenge, reads its
 * MAC address from a handshake, sends it the home Wi-Fi credentials, waits, and then asks the
 * account service to link using the challenge, answer and MAC. Each step is stored in
 * currentStatus on the main thread and sent as a local broadcast; the LINK_SUCCEEDED broadcast
 * also carries the gateway model. cancel stops the task and resets the status to READY, and a
 * cancelled task broadcasts nothing more.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.TimeUnit;

import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.AdHocUtil;
import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequestHandler;
import nl.daldevio.android.link.library.deviceconfig.challenge.DeviceLinkChallengeResponse;
import nl.daldevio.android.link.library.deviceconfig.handshake.Handshake;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTokenModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

/**
 * Bound service that links a cleaner to an account in ad hoc setup. It runs one task and reports
 * each step to receivers in this app as a local status broadcast.
 */
public class AdHocDeviceLinkService extends Service {
    public static final String TAG = AdHocDeviceLinkService.class.getSimpleName();
    public static final String CLEANER_AD_HOC_SETUP_STATUS_KEY = "cleaner_ad_hoc_setup_status";
    public static final String CLEANER_AD_HOC_SETUP_RESULT_KEY = "cleaner_ad_hoc_setup_result";
    public static final String CLEANER_AD_HOC_SETUP_STATUS_BROADCAST = "cleaner_ad_hoc_setup_result";
     /**
      * True while a client is bound: set in onBind and onRebind, cleared in onUnbind.
      */
     boolean bound = false;
     /**
      * Newest task from startLinkTask; each start replaces it, so cancel reaches only the latest
      * task.
      */
     private CheckCleanerOnlineAndLinkToAccount linkTask;
     /**
      * Gateway model from the last link run; set from the background thread in step 7 and again in
      * onPostExecute, where a failed run sets it to null.
      */
     private AuthGatewayModel result;
     /**
      * Changed on the main thread by onProgressUpdate and cancel; broadcastStatus always sends
      * this value.
      */
     private AdHocDeviceLinkServiceStatus currentStatus = AdHocDeviceLinkServiceStatus.READY;

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        // Each bind gets a new binder that wraps this same service instance.
        return new AdHocDeviceLinkServiceBinder(this);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;

        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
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


        // START_STICKY asks the system to restart the service if it is killed; the intent is not
        // read.
        return START_STICKY;
    }


    public void broadcastStatus() {
        Log.d(TAG, "broadcasting currentStatus " + currentStatus);
        Intent passStatus = getCurrentStatusIntent(currentStatus);
        // Only success carries a payload; every other status is sent with the status extra alone.
        if (AdHocDeviceLinkServiceStatus.LINK_SUCCEEDED == currentStatus) {
            passStatus.putExtra(CLEANER_AD_HOC_SETUP_RESULT_KEY, getResult());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(passStatus);
    }

    private Intent getCurrentStatusIntent(AdHocDeviceLinkServiceStatus status) {
        Intent currentStatusIntent = new Intent();
        currentStatusIntent.setAction(CLEANER_AD_HOC_SETUP_STATUS_BROADCAST);
        // The package restricts the intent to this app, matching the local-only delivery.
        currentStatusIntent.setPackage(getPackageName());
        currentStatusIntent.putExtra(CLEANER_AD_HOC_SETUP_STATUS_KEY, status);
        return currentStatusIntent;
    }

    public void cancel() {
        // cancel(true) also interrupts the background thread; after that, onProgressUpdate drops
        // any status the task still publishes.
        if (null != linkTask && ! linkTask.isCancelled()) {
            linkTask.cancel(true);
        }
        // The reset is not broadcast; clients see READY only through getCurrentStatus.
        setCurrentStatus(AdHocDeviceLinkServiceStatus.READY);
    }


    public AdHocDeviceLinkServiceStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(AdHocDeviceLinkServiceStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public AuthGatewayModel getResult() {
        return result;
    }

    public void setResult(AuthGatewayModel result) {
        this.result = result;
    }

    /**
     * Runs on the thread pool rather than the default serial executor, so this long task does not
     * wait behind or block other AsyncTasks in the app.
     */
    public void startLinkTask(String username, String hashedPassword, String ssid, String passwordForWiFi, String accountDeviceChallenge) {
        Log.d(TAG, "starting task user = " + username + " ssid =" + ssid + " challenge " + accountDeviceChallenge);
        linkTask = new CheckCleanerOnlineAndLinkToAccount(username, hashedPassword, ssid, passwordForWiFi, accountDeviceChallenge);
        linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the steps in order. Any failure in steps 2 to 4 unbinds from Wi-Fi, publishes that
     * step's error and returns null, so no later step runs. The blocking get() calls need this
     * background thread.
     */
    private class CheckCleanerOnlineAndLinkToAccount extends AsyncTask<Void, AdHocDeviceLinkServiceStatus, AuthGatewayModel> {

        private String username;
        private String hashedPassword;
        private String ssid;
        private String passwordForWiFi;
        private String accountDeviceChallenge;

        public CheckCleanerOnlineAndLinkToAccount(String username,
                                                  String hashedPassword,
                                                  String ssid,
                                                  String passwordForWiFi,
                                                  String accountDeviceChallenge) {
            this.username = username;
            this.hashedPassword = hashedPassword;
            this.ssid = ssid;
            this.passwordForWiFi = passwordForWiFi;
            this.accountDeviceChallenge = accountDeviceChallenge;
            Log.d(TAG, "created new task");

        }

        @Override
        protected AuthGatewayModel doInBackground(Void... params) {

            Log.d(TAG, "-------------- Starting ad hoc device link service task ---------------");
            //1. Bind process to wifi network

            Log.d(TAG, "\n- Binding process to wifi network");
            // Steps 2 to 4 are requests to the cleaner, so the process is bound to Wi-Fi first;
            // each exit path from those steps unbinds again before returning.
            AdHocUtil.bindToWifi(AdHocDeviceLinkService.this);

            //2. Get link challenge response
            publishProgress(AdHocDeviceLinkServiceStatus.GET_LINK_CHALLENGE_RESPONSE);
            Log.d(TAG, "\n- Getting DeviceLinkChallengeResponse from cleaner");
            // The same future is both success and error listener, so get() returns the parsed
            // answer or throws with the VolleyError as its cause.
            RequestFuture<DeviceLinkChallengeResponse> getChallengeResponseFuture = RequestFuture.newFuture();
            ConfigurationRequestHandler.getAccountChallengeResponse(accountDeviceChallenge, getChallengeResponseFuture, getChallengeResponseFuture);
            String challengeResponse = null;

            try {
                DeviceLinkChallengeResponse deviceLinkChallengeResponse = getChallengeResponseFuture.get(10, TimeUnit.SECONDS);
                challengeResponse = deviceLinkChallengeResponse.getResponse();

            } catch (Exception e) {
                AdHocUtil.unbindWifi(AdHocDeviceLinkService.this);

                // A VolleyError with a networkResponse means the cleaner answered with an error,
                // giving the step's own status; a timeout, an interrupt, a cancel or an error
                // without a response counts as a lost connection. Example: after 10 seconds with
                // no answer, get() throws a TimeoutException with no cause, so
                // ERROR_CONNECTION_WITH_CLEANER_LOST is published.
                if (e.getCause() instanceof VolleyError && ! isCancelled() && ((VolleyError) e.getCause()).networkResponse != null) {
                    Log.d(TAG, "\n- Error - getting link challenge response");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_GETTING_LINK_CHALLENGE_RESPONSE);

                } else {
                    Log.d(TAG, "\n- Error - device disconnected prematurely");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_CONNECTION_WITH_CLEANER_LOST);
                }
                return null;
            }

            //3. Get Handshake for MAC from cleaner
            Log.d(TAG, "\n- Getting configuration Handshake from cleaner for MAC address");
            publishProgress(AdHocDeviceLinkServiceStatus.GET_CONFIG_HANDSHAKE);
            RequestFuture<Handshake> handShakeRequestFuture = RequestFuture.newFuture();
            ConfigurationRequestHandler.getHandshake(handShakeRequestFuture, handShakeRequestFuture);
            String mac = null;

            try {
                Handshake handshake = handShakeRequestFuture.get(10, TimeUnit.SECONDS);
                mac = handshake.getMacAddress();

            } catch (Exception e) {
                AdHocUtil.unbindWifi(AdHocDeviceLinkService.this);

                if (e.getCause() instanceof VolleyError && ! isCancelled() && ((VolleyError) e.getCause()).networkResponse != null) {
                    Log.d(TAG, "\n- Error - getting proper handshake response");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_GETTING_CONFIG_HANDSHAKE);

                } else {
                    Log.d(TAG, "\n- Error - device disconnected prematurely");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_CONNECTION_WITH_CLEANER_LOST);
                }
                return null;

            }

            //4. Send Wifi credentials to cleaner
            publishProgress(AdHocDeviceLinkServiceStatus.SEND_WIFI_CREDENTIALS_TO_DEVICE);
            Log.d(TAG, "\n- Sending wi-fi credentials to cleaner");
            WifiConnection wifiConnection = new WifiConnection(ssid, passwordForWiFi);
            // Raw future because the response body is never read; only success or failure of the
            // send matters.
            RequestFuture wifiConnectionFuture = RequestFuture.newFuture();
            ConfigurationRequestHandler.connectToWifiNetwork(wifiConnection, wifiConnectionFuture, wifiConnectionFuture);
            try {
                wifiConnectionFuture.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                AdHocUtil.unbindWifi(AdHocDeviceLinkService.this);

                if (e.getCause() instanceof VolleyError && ! isCancelled() && ((VolleyError) e.getCause()).networkResponse != null) {
                    Log.d(TAG, "\n- Error - getting proper handshake response");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_SENDING_WIFI_DATA_TO_CLEANER);

                } else {
                    Log.d(TAG, "\n- Error - device disconnected prematurely");
                    publishProgress(AdHocDeviceLinkServiceStatus.ERROR_CONNECTION_WITH_CLEANER_LOST);
                }
                return null;
            }

            //5. Unbind from Wi-Fi
            Log.d(TAG, "\n- Unbinding process from wifi network");
            // Unbound here because step 7 goes to the account service, not the cleaner.
            AdHocUtil.unbindWifi(AdHocDeviceLinkService.this);


            //6. Initial wait to have cleaner disconnect before the call to the account

            Log.d(TAG, "\n- Initial 10 second wait to disconnect from cleaner");
            try {
                // An interrupt from cancel(true) ends this wait early and ends the task, so the
                // cleaner is not linked after a cancel.
                Thread.currentThread().sleep(10 * 1000);
            } catch (InterruptedException e) {
                return null;
            }

            //7. Make real link call, retrying for up to 30 seconds

            Log.d(TAG, "\n- Linking cleaner to account");
            publishProgress(AdHocDeviceLinkServiceStatus.LINKING_DEVICE_TO_ACCOUNT);

            // The 30-second deadline is checked only before each try, and a try can block 10
            // seconds plus a 1-second pause. Example: if every try times out, tries start at about
            // 0, 11 and 22 seconds and the loop ends near 33 seconds after 3 tries; if every try
            // fails at once, it can make about 30.
            long initialTimeMillis = System.currentTimeMillis();
            Exception lastException = null;
            AuthGatewayModel result = null;
            int count = 0;
            while (System.currentTimeMillis() - initialTimeMillis < 30 * 1000) {

                RequestFuture<AuthGatewayTokenModel> linkFuture = RequestFuture.newFuture();
                EasyOnlineRequestHandler.linkApplianceToAccountWithChallenge(username, hashedPassword, AuthGatewayTypeEnum.Cleaner, mac, accountDeviceChallenge, challengeResponse, linkFuture, linkFuture);

                count++;
                try {
                    result = linkFuture.get(10, TimeUnit.SECONDS);
                    // A null result without an exception loops again at once, with no pause.
                    if (null != result) {
                        break;
                    }

                } catch (Exception e) {
                    lastException = e;
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e1) {
                        e.printStackTrace();
                    }

                }

            }

            // count is the number of tries; lastException stays null if no try threw.
            if (null == result) {
                Log.d(TAG, "\nError - could not link cleaner to account, " + count + " tries attempted.");
                Log.d(TAG, "\nLast errror was", lastException);
                publishProgress(AdHocDeviceLinkServiceStatus.ERROR_COULD_NOT_LINK_CLEANER_TO_ACCOUNT);
            } else {
                // Stored before LINK_SUCCEEDED is published, because the broadcast sent from
                // onProgressUpdate reads getResult to attach it.
                setResult(result);
                Log.d(TAG, "\n- Linking cleaner to account success - " + count + " tries ");
                Log.d(TAG, "\n- Gateway - " + result);

                publishProgress(AdHocDeviceLinkServiceStatus.LINK_SUCCEEDED);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AuthGatewayModel result) {
            super.onPostExecute(result);
            // Stores the final result, null on failure, and sends the last published status again
            // after 100 ms; the Handler is created here on the main thread, so the broadcast also
            // runs there.
            if (!isCancelled()) {
                setResult(result);
                Runnable broadcaster = () -> broadcastStatus();
                new Handler().postDelayed(broadcaster, 100);
            }
            Log.d(TAG, "-------------- Ending ad hoc device link service task ---------------");
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(AdHocDeviceLinkServiceStatus... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call in this task passes one status, so only the first value is
            // used.
            if (!isCancelled()) {
                setCurrentStatus(values[0]);
                broadcastStatus();

            } else {
                Log.d(TAG, "progress update - task canceled");
            }
        }
    }


}
