/*
 * Runs a background polling loop that keeps the app's view of the user's cleaners current until
 * the task is cancelled. On each pass where sync is not paused and a request is due, it fetches
 * the main cleaner's status, schedule and timer, then the account's device list, and periodically
 * asks each other cleaner for its status. Results go out through publishProgress, and
 * onProgressUpdate routes them by runtime type to overridable hooks on the UI thread. The last
 * main status and status map are kept in static fields, so a new task for the same gateway within
 * a minute starts from them.
 */
package nl.daldevio.android.cleaner.sync;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class CleanerAsyncTask extends AsyncTask<Void,Object,CleanerModel> {

    public static final String TAG = CleanerAsyncTask.class.getSimpleName();
    public static final int SLEEP_TIME_MS = 200;
    public static final int MILLIS_BETWEEN_NORMAL_REQUESTS = 1000*10;
    public static final int MILLIS_BETWEEN_TOTAL_CLEANER_SYNC = 1000*30;

    //a response from the last run older than this is not reused
    private final static int MAX_RESPONSE_AGE = 60*1000;
    /**
     * Cached across task instances; the constructor keeps the cache only when it is fresh and the
     * gateway is unchanged.
     */
    private static CleanerModel lastMainCleanerResponse;
    private static long        lastResponseDate;
    private static CleanerModelMapStorage lastCleanerStatusMap;
    /**
     * Static copy of the connection in use; the next task's constructor compares its connection
     * against it to decide whether the cache still applies.
     */
    private static GatewayConnection gatewayConnection;
    private static final int MAX_FAIL_AMOUNT = 3;
    /**
     * Consecutive failures of the main cleaner requests; reset to 0 only when status, schedule and
     * timer all arrive.
     */
    private int        fails = 0;
    /**
     * Both start at 0, so the first pass always requests, and the first devices response always
     * triggers a full sync.
     */
    private long lastTimeOfMainCleanerSync = 0;
    private long lastTimeOfTotalSync = 0;
    /**
     * Set by doNextRequestASAP to skip the wait once. doRequest and doTotalSync each clear it when
     * they read it as true, so a single call makes only the first of them to check return true
     * early.
     */
    private boolean immediateRequest = false;

    public CleanerAsyncTask(GatewayConnection gatewayConnection) {
        // The cache is dropped when either part is missing, when the main status is over 60
        // seconds old, or when there is no previous connection or it differs from the new one by
        // equals.
        if(noLastResponse() || isLastResponseOld() || CleanerAsyncTask.gatewayConnection == null || !CleanerAsyncTask.gatewayConnection.equals(gatewayConnection)){
            lastMainCleanerResponse = null;
            lastCleanerStatusMap    = null;
        }

        // A null argument leaves the previous static connection in place, and doInBackground then
        // uses that one.
        if(gatewayConnection != null) {
            CleanerAsyncTask.gatewayConnection = new GatewayConnection(gatewayConnection);
        }
    }

    /**
     * Clears the last main cleaner response.
     */
    public static void clearLastResponse(){
        // Only the main status is cleared, but noLastResponse then reports true, so the next
        // constructor also drops the map and the next doInBackground reseeds from App.
        lastMainCleanerResponse = null;
    }

    @Override
    protected CleanerModel doInBackground(Void... voids) {

        Log.d(TAG, "starting sync: ");
        // In the service's subclass, this value becomes the broadcast sync state.
        publishProgress(CleanerSyncTaskStatus.SYNC_STARTING);

        // Remembered only so the loop can log changes of the pause flag.
        boolean wasPaused = App.getInstance().isShouldPauseSync();

        // Seed listeners before the first network round. With no fresh cache, fall back to App's
        // main model, then to App's stored model for this gateway's identifier, and otherwise to
        // empty models.
        if(noLastResponse() || isLastResponseOld()){

            CleanerModel older;
            CleanerModelMapStorage olderMap;

            if (App.getInstance().getMainCleanerModel() != null) {
                older = App.getInstance().getMainCleanerModel();
                olderMap = App.getInstance().getCleanerModels();
            } else if (App.getInstance().getCleanerModels().get(gatewayConnection.getIdentifier()) != null) {
                older = App.getInstance().getCleanerModels().get(gatewayConnection.getIdentifier());
                olderMap = App.getInstance().getCleanerModels();
            } else {
                older = new CleanerModel();
                olderMap = new CleanerModelMapStorage();
            }
            publishNewCleanerStatus(older);
            publishCleanersStatuses(olderMap);

        } else {
            // A fresh cache from an earlier task for the same gateway is republished unchanged.
            publishNewCleanerStatus(lastMainCleanerResponse);
            publishCleanersStatuses(lastCleanerStatusMap);
        }

        // Every pass ends with a 200 ms sleep, so a paused or idle task checks its flags about
        // five times a second.
        while (!isCancelled()) {

                if(App.getInstance().isShouldPauseSync() != wasPaused){
                    wasPaused = App.getInstance().isShouldPauseSync();
                    Log.d(TAG, "pause sync is now: " + App.getInstance().isShouldPauseSync());
                }
                // While paused, SYNC_PAUSED is published on every pass and no requests are made.
                if (App.getInstance().isShouldPauseSync()) {
                    publishProgress(CleanerSyncTaskStatus.SYNC_PAUSED);

                } else if (doRequest() && !App.getInstance().isShouldPauseSync()) {

                    // doRequest is evaluated before the pause recheck, so it consumes
                    // immediateRequest even if pause turns on in between. A new map is built for
                    // each round.
                    final CleanerModelMapStorage models = new CleanerModelMapStorage();
                    publishProgress(CleanerSyncTaskStatus.SYNC_IN_PROGRESS);

                    //request main cleaner, schedule and timer
                    RequestFuture<CleanerModel> mainCleanerF = RequestFuture.newFuture();
                    // All three requests are queued before any result is awaited, so they run
                    // concurrently; each future serves as both success and error listener.
                    CleanerRequestHandler.getCleaner(gatewayConnection, mainCleanerF, mainCleanerF);

                    RequestFuture<CleanerScheduleItem[]> scheduleF = RequestFuture.newFuture();
                    CleanerRequestHandler.getCleanerSchedule(gatewayConnection, scheduleF, scheduleF);

                    RequestFuture<TimerModel> timerF = RequestFuture.newFuture();
                    CleanerRequestHandler.getCleanerTimer(gatewayConnection, timerF, timerF);

                    //get main cleaners stuff
                    try {
                        // Each get waits up to 10 seconds. The first failure or timeout jumps to
                        // handleError and skips the remaining gets.
                        CleanerModel result = mainCleanerF.get(10, TimeUnit.SECONDS);
                        publishNewCleanerStatus(result);
                        models.put(gatewayConnection, result);
                        // The cast passes the schedule array itself as the varargs array, so
                        // onProgressUpdate sees it as values rather than as values[0].
                        publishProgress((Object[]) scheduleF.get(10,TimeUnit.SECONDS));
                        publishProgress(timerF.get(10, TimeUnit.SECONDS));

                        fails = 0;
                    } catch (Exception e) {
                        handleError(e);
                    }
                    // Stamped even after a failure, so a failing gateway is retried after the
                    // normal 10-second interval, not on every 200 ms pass.
                    lastTimeOfMainCleanerSync = System.currentTimeMillis();

                    //get cleaner overview and other cleaners
                    RequestFuture<EasyOnlineDevicesResponse> gatewaysF = RequestFuture.newFuture();
                    // The device list is requested with the main gateway's username and hashed
                    // password.
                    EasyOnlineRequestHandler.requestDevices(    gatewayConnection.getUsername(),
                                                                gatewayConnection.getHashedPassword(),
                                                                gatewaysF, gatewaysF);

                    try {

                        EasyOnlineDevicesResponse r = gatewaysF.get(10,TimeUnit.SECONDS);
                        publishProgress(r);

                        // Only gateways of the Cleaner type are kept.
                        List<GatewayConnection> connections = r.getGateways(  gatewayConnection.getUsername(),
                                                                                    gatewayConnection.getHashedPassword(),
                                                                                    AuthGatewayTypeEnum.Cleaner);

                        //publish only one status message for all known cleaners
                        for(final GatewayConnection connection : connections){
                            // Other cleaners start with their previous status, looked up by
                            // identifier in the last published map, or null when that map has no
                            // such key. The main cleaner's entry is present only if its request
                            // succeeded above.
                            if(!gatewayConnection.getIdentifier().equals(connection.getIdentifier())){
                                GatewayConnection lastConnection = lastCleanerStatusMap.getKey(connection.getIdentifier());
                                models.put(connection, lastConnection != null ? lastCleanerStatusMap.get(lastConnection) : null);
                            }
                        }

                        Log.v(TAG, "Got gateways = " + models.keySet().size() + ", cleanermodels =" + models.values().size());
                        // Published before the slower per-cleaner requests so that the full list
                        // appears at once.
                        publishCleanersStatuses(models);

                        // The full per-cleaner sync runs at most every 30 seconds unless an
                        // immediate request is pending. For example, with the last total sync at
                        // t, it runs on the first devices response after t + 30,000 ms.
                        if(doTotalSync() && !App.getInstance().isShouldPauseSync()) {
                            for (final GatewayConnection connection : connections){

                                Log.d(TAG, "starting sync for cleaner " + connection.getIdentifier());
                                // The pause flag is checked for each cleaner, so a long list stops
                                // promptly.
                                if(App.getInstance().isShouldPauseSync()){
                                    Log.v(TAG, "paused sync, not contuing");
                                    break;
                                }
                                if ( !gatewayConnection.getIdentifier().equals( connection.getIdentifier() ) ) {
                                    try {
                                        // Not awaited: the callbacks fill the shared models map
                                        // later. The success callback republishes the map; the
                                        // error callback only stores a Disconnected model, which
                                        // goes out with the next publish.
                                        CleanerRequestHandler.getCleaner(   connection,
                                                                            new Response.Listener<CleanerModel>() {
                                                                                @Override
                                                                                public void onResponse(CleanerModel response) {
                                                                                    models.put(connection, response);
                                                                                    publishCleanersStatuses(models);
                                                                                }
                                                                            },
                                                                            new Response.ErrorListener() {
                                                                                @Override
                                                                                public void onErrorResponse(VolleyError error) {
                                                                                    CleanerModel noConnection = new CleanerModel();
                                                                                    noConnection.setCleanerStatus(CleanerStatusEnum.Disconnected);
                                                                                    models.put(connection, noConnection);
                                                                                }
                                                                            });
                                    } catch (Exception e) {
                                        Log.d(TAG, "disconnected cleaner for gateway " + connection.getIdentifier());
                                    }
                                }
                                // The same models instance is republished after each cleaner, the
                                // main one included, and a 200 ms gap spaces out the requests.
                                publishCleanersStatuses(models);
                                SystemClock.sleep(SLEEP_TIME_MS);
                            }
                            // Stamped even when the loop broke on pause, so the next full sync
                            // waits another 30 seconds.
                            lastTimeOfTotalSync = System.currentTimeMillis();
                        }
                    }catch(Exception e){
                            Log.e(TAG, "exception", e);
                    }

                }

                SystemClock.sleep(SLEEP_TIME_MS);
        }

        // Reached only after cancellation, so onPostExecute never receives a model.
        return null;
    }

    /**
     * Empty hooks for subclasses; onProgressUpdate calls them on the UI thread with the typed
     * value.
     */
    protected void onGatewaysResponse(EasyOnlineDevicesResponse gateways) {
        //stub
    }

    protected void onVolleyError(VolleyError error) {
        //stub
    }

    protected void onCleanerStatus(CleanerModel result) {
        //stub
    }


    protected void onScheduleResponse(CleanerScheduleItem[] result) {
        //stub
    }

    protected void onTimerResponse(TimerModel result) {
        //stub
    }

    protected void onCleanerModelResponse(CleanerModelMapStorage results) {
        //stub
    }

    /**
     * Receives the running fail count once it exceeds MAX_FAIL_AMOUNT: 4, then 5, and so on.
     */
    protected void onMaxAttempts(Integer n){
        //stub
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        //an empty schedule is published as an empty array
        Object o = values.length > 0 ? values[0] : null;

        // Dispatch is by the runtime type of the first value; CleanerSyncTaskStatus values match
        // none of these checks and are left to subclasses.
        if (o instanceof CleanerModel) {
            onCleanerStatus((CleanerModel) o);
        }

        if (o instanceof EasyOnlineDevicesResponse) {
            onGatewaysResponse((EasyOnlineDevicesResponse) o);
        }

        if (o instanceof CleanerModelMapStorage) {
            onCleanerModelResponse((CleanerModelMapStorage) o);
        }

        // Checked on the whole array because a schedule arrives as the varargs array itself; an
        // empty schedule leaves o null yet still matches here.
        if (values instanceof CleanerScheduleItem[]) {
            onScheduleResponse((CleanerScheduleItem[]) values);
        }

        if (o instanceof TimerModel) {
            onTimerResponse((TimerModel) o);
        } else if (o instanceof VolleyError) {
            // Only 401 responses are published as VolleyError, from handleError.
            onVolleyError((VolleyError) o);
        } else if (o instanceof Integer) {
            onMaxAttempts((Integer) o);
        }

    }

    public void doNextRequestASAP(){
        // Takes effect on the loop's next pass.
        this.immediateRequest = true;
    }

    private boolean doRequest() {
        if(immediateRequest){
            immediateRequest = false;
            return true;
        } else {
            // Example: last sync at 50,000 ms and now at 60,001 ms gives a difference of 10,001,
            // which is more than 10,000, so it returns true.
            return System.currentTimeMillis() - lastTimeOfMainCleanerSync > MILLIS_BETWEEN_NORMAL_REQUESTS;
        }
    }

    private boolean doTotalSync(){
        if(immediateRequest){
            immediateRequest = false;
            return true;
        } else {
            // Same test with a 30,000 ms interval, measured from the end of the last full sync.
            return System.currentTimeMillis() - lastTimeOfTotalSync > MILLIS_BETWEEN_TOTAL_CLEANER_SYNC;
        }
    }

    private boolean noLastResponse() {
        // True until both parts of the cache are set, and again right after clearLastResponse.
        return lastMainCleanerResponse == null || lastCleanerStatusMap == null;
    }

    private boolean isLastResponseOld() {
        // lastResponseDate starts at 0, so before any publish this is true. A status published at
        // time t counts as old from t + 60,001 ms.
        return (System.currentTimeMillis() - lastResponseDate) > MAX_RESPONSE_AGE;
    }

    private void handleError(Exception e) {
        // Counts every exception, including the InterruptedException that get throws when
        // cancel(true) interrupts the thread.
        fails += 1;
        if(e instanceof InterruptedException){
            Log.d(TAG, "error syncer, interrupted ", e);
        } else if (e instanceof ExecutionException){
            // RequestFuture wraps Volley errors in an ExecutionException.
            if(e.getCause() instanceof VolleyError) {

                final VolleyError v = (VolleyError) e.getCause();

                final NetworkResponse networkResponse = v.networkResponse;

                // A 401 is forwarded to onVolleyError; other status codes are only logged.
                if (networkResponse != null && networkResponse.statusCode == 401) {
                    publishProgress(v);
                }
                if (networkResponse != null) {
                    Log.d(TAG, "error syncer, server responded with error code " + networkResponse.statusCode);
                } else {
                    Log.d(TAG, "error syncer, no error code received from server");
                }
            }
        } else if(e instanceof TimeoutException){
            Log.d(TAG, "error syncer, request timed out");
        }
        if (e != null) {

            // With MAX_FAIL_AMOUNT 3, the fourth consecutive failure and every one after it
            // publishes Disconnected. onMaxAttempts gets the count on the UI thread, through
            // publishProgress.
            if(fails > MAX_FAIL_AMOUNT) {
                Log.e(TAG, "more than 3 exceptions, publishing no connection status");
                final CleanerModel disconnected = new CleanerModel();
                disconnected.setCleanerStatus(CleanerStatusEnum.Disconnected);
                publishNewCleanerStatus(disconnected);
                publishProgress(fails);
            } else {
                Log.e(TAG, "exceptions = " + fails);
            }
        }
    }

    private void publishNewCleanerStatus(CleanerModel model){
        // Stamping the time here means seeded and disconnected models also restart the 60-second
        // age.
        lastResponseDate        = System.currentTimeMillis();
        lastMainCleanerResponse = model;
        publishProgress(model);

    }

    private void publishCleanersStatuses(CleanerModelMapStorage map){
        // Stores the reference, not a copy, so later puts by the request callbacks into the same
        // map also show in the cache.
        CleanerAsyncTask.lastCleanerStatusMap = map;
        Log.d(TAG, "publishing new storage with " + map.keySet().size() + " cleaners");
        publishProgress(map);
    }
}
