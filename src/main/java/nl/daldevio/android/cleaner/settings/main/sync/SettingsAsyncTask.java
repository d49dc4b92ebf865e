/*
 * Runs a background polling loop that, every 20 seconds or on demand, fetches the account's
 * cleaner gateways and then each gateway's CleanerModel, reporting results through progress
 * updates on the UI thread. The last published CleanerModelMapStorage, its publish time and the
 * gateway being synced are static. A new task for the same gateway within 60 seconds therefore
 * starts from the previous task's results instead of from App's models. onProgressUpdate routes
 * each published object by type to an empty hook for subclasses, and sync status enums are not
 * routed here. The loop ends only when the task is cancelled, and it idles while App reports that
 * sync should pause.
 */
package nl.daldevio.android.cleaner.settings.main.sync;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.cleaner.sync.CleanerSyncTaskStatus;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class SettingsAsyncTask extends AsyncTask<Void, Object, CleanerModel> {

    public static final String TAG = SettingsAsyncTask.class.getSimpleName();
    public static final int MILLIS_BETWEEN_NORMAL_REQUESTS = 20000;
    public static final int SLEEP_TIME_MS = 200;
    private static final int MAX_FAIL_AMOUNT = 3;
    private static final int MAX_RESPONSE_AGE = 60000;
    /**
     * Shared by every instance: the time and content of the last storage passed to
     * publishCleanersStatuses, checked against MAX_RESPONSE_AGE.
     */
    private static long lastResponseDate = 0L;
    private static CleanerModelMapStorage lastResponse = null;
    private static GatewayConnection gatewayConnection;
    private boolean immediateRequest = false;
    private int fails = 0;
    private long lastTimeOfRequest = 0l;

    public SettingsAsyncTask(GatewayConnection gatewayConnection) {
        // The cache is dropped when it is empty, older than MAX_RESPONSE_AGE, or tied to another
        // gateway. this.gatewayConnection is the static field, so the comparison is against the
        // gateway of the previously constructed task.
        if (noLastResponse() || isLastResponseOld() || this.gatewayConnection == null || !this.gatewayConnection.equals(gatewayConnection)) {
            lastResponse = null;
        }

        // A copy is stored, so later changes to the caller's object do not affect the sync. A null
        // argument keeps the previous task's gateway.
        if (gatewayConnection != null)
            this.gatewayConnection = new GatewayConnection(gatewayConnection);
    }

    public static void clearLastResponse() {
        lastResponse = null;
    }

    @Override
    protected CleanerModel doInBackground(Void... voids) {
        Log.d(TAG, "starting sync: ");

        publishProgress(CleanerSyncTaskStatus.SYNC_STARTING);

        boolean shouldPause = App.getInstance().isShouldPauseSync();
        // Shows something at once: a fresh cache is reused, otherwise App's current models, or an
        // empty storage when App has none. Either path sets lastResponse, which the per-gateway
        // lookup below relies on being non-null.
        if (noLastResponse() || isLastResponseOld()) {
            publishCleanersStatuses(App.getInstance().getCleanerModels() != null ? App.getInstance().getCleanerModels() : new CleanerModelMapStorage());
        } else {
            publishCleanersStatuses(lastResponse);
        }
        while (!isCancelled()) {

            // Only tracks changes for logging; the checks below read App directly each time.
            if (App.getInstance().isShouldPauseSync() != shouldPause) {
                shouldPause = App.getInstance().isShouldPauseSync();
                Log.d(TAG, "pause sync is now: " + App.getInstance().isShouldPauseSync());
            }

            if (App.getInstance().isShouldPauseSync()) {

                // While paused, SYNC_PAUSED is published on every 200 ms pass and no request is
                // made.
                publishProgress(CleanerSyncTaskStatus.SYNC_PAUSED);

            } else if (doRequest() && !App.getInstance().isShouldPauseSync()) {
                publishProgress(CleanerSyncTaskStatus.SYNC_IN_PROGRESS);
                RequestFuture<EasyOnlineDevicesResponse> future = RequestFuture.newFuture();
                EasyOnlineRequestHandler.requestDevices(gatewayConnection.getUsername(), gatewayConnection.getHashedPassword(), future, future);
                EasyOnlineDevicesResponse response;
                try {
                    CleanerModelMapStorage tmp = new CleanerModelMapStorage();

                    // Blocks this worker thread for up to 10 seconds; a timeout or a failed
                    // request throws and lands in the catch below.
                    response = future.get(10, TimeUnit.SECONDS);
                    // Published so that onGatewaysResponse receives the raw device list.
                    publishProgress(response);

                    List<GatewayConnection> connections = response.getGateways(gatewayConnection.getUsername(), gatewayConnection.getHashedPassword(), AuthGatewayTypeEnum.Cleaner);
                    // keep the previously known model of each gateway until a fresh one arrives
                    for (final GatewayConnection connection : connections) {
                        // Reuses the previous model by identifier, so rows keep their last status.
                        // A gateway not seen before maps to null, which the list shows as loading.
                        GatewayConnection gatewayToAdd = lastResponse.getKey(connection.getIdentifier());
                        CleanerModel c = gatewayToAdd != null ? lastResponse.get(gatewayToAdd) : null;
                        tmp.put(connection, c);
                    }
                    Log.v(TAG, "Got gateways = " + tmp.keySet().size() + ", cleanermodels =" + tmp.values().size());
                    publishCleanersStatuses(tmp);

                    for (final GatewayConnection connection : connections) {
                        Log.d(TAG, "starting sync for cleaner " + connection.getIdentifier());
                        if (!App.getInstance().isShouldPauseSync()) {
                            // Each cleaner request completes asynchronously. A success stores and
                            // publishes the model, while a failure stores a Disconnected model
                            // that only appears with the next publish.
                            CleanerRequestHandler.getCleaner(connection, new Response.Listener<CleanerModel>() {
                                @Override
                                public void onResponse(CleanerModel response) {
                                    tmp.put(connection, response);
                                    publishCleanersStatuses(tmp);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CleanerModel c = new CleanerModel();
                                    c.setCleanerStatus(CleanerStatusEnum.Disconnected);
                                    tmp.put(connection, c);
                                    Log.d(TAG, "disconnected cleaner for gateway " + connection.getIdentifier());
                                }
                            });
                        } else {
                            Log.v(TAG, "paused sync, not continuing");
                            // Pausing skips the remaining gateways for this round; they are
                            // requested again in a later round.
                            break;
                        }
                        publishCleanersStatuses(tmp);
                        // Spaces the per-gateway requests 200 ms apart.
                        SystemClock.sleep(SLEEP_TIME_MS);
                    }
                } catch (Exception exception) {
                    Log.e(TAG, "exception", exception);
                }
                // Set even after an exception, so a failed round also waits the full 20 seconds
                // unless doNextRequestASAP is called.
                lastTimeOfRequest = System.currentTimeMillis();
            }

            SystemClock.sleep(SLEEP_TIME_MS);

        }
        // Reached only after cancellation, so the result is always null.
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);


        // Only the first value is inspected, since each publishProgress call here passes a single
        // object.
        Object object = values[0];
        if (object instanceof EasyOnlineDevicesResponse) {
            onGatewaysResponse((EasyOnlineDevicesResponse) object);
        }

        if (object instanceof CleanerModelMapStorage) {
            onCleanerModelResponse((CleanerModelMapStorage) object);
        } else if (object instanceof VolleyError) {
            onVolleyError((VolleyError) object);
        } else if (object instanceof Integer) {
            onMaxAttempts((Integer) object);
        }
    }

    protected void onGatewaysResponse(EasyOnlineDevicesResponse result) {
    }

    protected void onCleanerModelResponse(CleanerModelMapStorage result) {
    }

    protected void onVolleyError(VolleyError error) {
    }

    protected void onMaxAttempts(Integer attempt) {
    }

    /**
     * The flag is read and cleared by the next doRequest check, which comes within about 200 ms
     * unless sync is paused.
     */
    public void doNextRequestASAP() {
        this.immediateRequest = true;
    }

    private boolean doRequest() {
        if (immediateRequest) {
            immediateRequest = false;
            return true;
        }
        // The comparison is strictly greater: with the last request at 1000 ms, the next one is
        // due from 21001 ms. lastTimeOfRequest starts at 0, so the first pass requests
        // immediately.
        return (System.currentTimeMillis() - lastTimeOfRequest) > MILLIS_BETWEEN_NORMAL_REQUESTS;
    }

    private boolean noLastResponse() {
        return lastResponse == null;
    }

    private boolean isLastResponseOld() {
        // lastResponseDate starts at 0, so before any publish the cache always counts as old.
        return (System.currentTimeMillis() - lastResponseDate) > MAX_RESPONSE_AGE;
    }

    /**
     * Updates the shared cache and its timestamp before publishing, so a task built soon after can
     * reuse this storage.
     */
    private void publishCleanersStatuses(CleanerModelMapStorage lastResponse) {
        lastResponseDate = System.currentTimeMillis();
        SettingsAsyncTask.lastResponse = lastResponse;
        Log.d(TAG, "publishing new storage with " + lastResponse.keySet().size() + " cleaners");
        publishProgress(lastResponse);
    }
}
