/*
 * An Android service that, from creation until it is unbound or stopped, runs a SyncTask for the
 * gateway App currently holds and relays the results as broadcasts. The task's gateway list and
 * cleaner models are written into App, each followed by a broadcast with action
 * SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY. Sync status changes are kept in currentStatus and
 * broadcast with the gateway identifier under SYNC_STATUS_BROADCAST_KEY. Clients bind to get the
 * service itself through SettingsSyncBinder, and unbinding stops the service and cancels the task.
 */
package nl.daldevio.android.cleaner.settings.main.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.cleaner.sync.CleanerSyncTaskStatus;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class SettingsSyncService extends Service{
    public static final String TAG = SettingsSyncService.class.getSimpleName();
    public static final String CLEANER_ID_KEY = "LinkIdToSync";
    public static final String SYNC_STATUS_KEY = "updateStatus";
    public static final String SYNC_STATUS_BROADCAST_KEY = "syncer_status";
    public static final String SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY = "sync_gateways_result";
    private boolean bound = false;
    private GatewayConnection connection;
    private CleanerSyncTaskStatus currentStatus = CleanerSyncTaskStatus.SYNC_YET_TO_START;
    private VolleyError latestError;
    private long startingTime;
    private SyncTask syncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Copies App's gateway, so the task keeps syncing the same gateway even if App's object
        // changes.
        connection = new GatewayConnection(App.getInstance().getGatewayConnection());
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        // Broadcasts the initial state before the task starts publishing its own statuses.
        setCurrentStatus(CleanerSyncTaskStatus.SYNC_YET_TO_START, true);
        syncTask = new SyncTask(connection);
        syncTask.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and starts a new task.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this instance.
        bound = true;
        return new SettingsSyncBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Unbinding tears the service down through stopService, which cancels the sync loop.
        stopService(intent);
        Log.d(TAG, "unbinding");
        // Returning true makes the system call onRebind instead of onBind for later binds while
        // this instance is alive.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        // The status is reset without a broadcast, unlike setCurrentStatus.
        currentStatus = CleanerSyncTaskStatus.SYNC_YET_TO_START;
        if (syncTask != null) {
            // cancel(true) ends the task's loop at its next isCancelled check and interrupts a
            // blocking wait on the device request.
            syncTask.cancel(true);
        }
        stopSelf();
        return super.stopService(name);
    }

    public void broadcastStatus() {
        // Receivers get the synced gateway's identifier under CLEANER_ID_KEY and the status enum
        // under SYNC_STATUS_KEY.
        Intent status = getCurrentStatusIntent(connection.getIdentifier(), currentStatus);
        App.getInstance().sendBroadcast(status);
    }

    private Intent getCurrentStatusIntent(String id, CleanerSyncTaskStatus currentStatus) {
        Intent intent = new Intent();
        intent.setAction(SYNC_STATUS_BROADCAST_KEY);
        intent.putExtra(CLEANER_ID_KEY, id);
        intent.putExtra(SYNC_STATUS_KEY, currentStatus);
        return intent;
    }

    public void broadcastGatewaysMessage() {
        Intent message = new Intent();
        message.setAction(SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY);
        App.getInstance().sendBroadcast(message);
    }

    /**
     * Uses the same action as broadcastGatewaysMessage and no extras, so receivers cannot tell a
     * model update from a gateway-list update.
     */
    public void broadCastCleanerModelUpdateMessage() {
        Intent message = new Intent();
        message.setAction(SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY);

        App.getInstance().sendBroadcast(message);
    }

    @Nullable
    public VolleyError getLatestError() {
        return latestError;
    }

    public void setLatestError(VolleyError latestError) {
        this.latestError = latestError;
    }

    public CleanerSyncTaskStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(CleanerSyncTaskStatus currentStatus) {
        setCurrentStatus(currentStatus, true);
    }

    /**
     * Passing false only stores the status, which getCurrentStatus then returns to bound clients.
     */
    public void setCurrentStatus(CleanerSyncTaskStatus currentStatus, boolean broadcast) {
        this.currentStatus = currentStatus;
        if (broadcast) {
            broadcastStatus();
        }
    }

    /**
     * Bridges SettingsAsyncTask's hooks to App state and the service's broadcasts. As an inner
     * class it reaches the enclosing service, and its progress callbacks run on the UI thread.
     */
    private class SyncTask extends SettingsAsyncTask {

        public SyncTask(final GatewayConnection connection) {
            super(connection);
        }

        @Override
        protected void onGatewaysResponse(EasyOnlineDevicesResponse result) {
            super.onGatewaysResponse(result);

            // Only devices of the Cleaner type are stored.
            App.getInstance().setAuthGatewayModels(result.getDevices(AuthGatewayTypeEnum.Cleaner));
            broadcastGatewaysMessage();

        }

        @Override
        protected void onCleanerModelResponse(CleanerModelMapStorage result) {
            super.onCleanerModelResponse(result);
            Log.d(TAG, "task on response" + result);


            // Each storage the task publishes replaces App's models, which a new task also uses as
            // its starting data when the shared cache is old.
            App.getInstance().setCleanerModels(result);
            broadCastCleanerModelUpdateMessage();
        }

        @Override
        protected void onMaxAttempts(Integer attempt) {
            super.onMaxAttempts(attempt);
        }

        @Override
        protected void onVolleyError(VolleyError error) {
            super.onVolleyError(error);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            Object object = values[0];
            // Status enums are not handled by the base dispatch, so they are caught here and
            // broadcast through setCurrentStatus.
            if (object instanceof CleanerSyncTaskStatus) {
                SettingsSyncService.this.setCurrentStatus((CleanerSyncTaskStatus) object);
            }
        }
    }
}
