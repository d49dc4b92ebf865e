/*
 * Android service that runs one CleanerAsyncTask for the App's current gateway and turns the
 * task's results into App state and broadcasts. onCreate copies the gateway connection and starts
 * the task. The inner SyncTask overrides the hooks so that each result is stored on App and
 * announced with an action-only broadcast, while sync state changes are broadcast with the cleaner
 * identifier. Clients reach the service through CleanerSyncBinder, and unbinding cancels the task
 * and stops the service.
 */
package nl.daldevio.android.cleaner.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class CleanerSyncService extends Service {

    /**
     * Broadcast actions; none of these carry extras, so receivers read the new data from App.
     */
    public static final String SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY = "sync_result";
    public static final String SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY = "sync_schedule_result";
    public static final String SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY = "sync_timer_result";
    public static final String SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY = "sync_gateways_result";

    /**
     * Action and extra keys for the status broadcast built by getCurrentStatusIntent.
     */
    public static final String SYNC_STATUS_BROADCAST_KEY = "syncer_status";
    public static final String CLEANER_ID_KEY = "LinkIdToSync";
    public static final String SYNC_STATUS_KEY = "updateStatus";

    public static final String TAG = CleanerSyncService.class.getSimpleName();

    /**
     * Created in onCreate and cancelled in stopService.
     */
    private SyncTask syncTask; //the actual runner

    private VolleyError latestError;

    private CleanerSyncTaskStatus currentStatus = CleanerSyncTaskStatus.SYNC_YET_TO_START;
    private long startingTime;

    private boolean bound = false;

    /**
     * The inherited hooks run on the UI thread, so the App setters and broadcasts below happen
     * there.
     */
    private class SyncTask extends CleanerAsyncTask {

        public SyncTask(GatewayConnection gatewayConnection) {
            super(gatewayConnection);
        }

        @Override
        protected void onGatewaysResponse(EasyOnlineDevicesResponse gateways) {
            super.onGatewaysResponse(gateways);
            // Only devices of the Cleaner type are stored on App.
            App.getInstance().setAuthGatewayModels(gateways.getDevices(AuthGatewayTypeEnum.Cleaner));
            CleanerSyncService.this.broadcastGatewaysMessage();
        }

        @Override
        protected void onCleanerModelResponse(CleanerModelMapStorage storage){
            super.onCleanerModelResponse(storage);
            App.getInstance().setCleanerModels(storage);
            CleanerSyncService.this.broadCastCleanerModelUpdateMessage();
        }

        @Override
        protected void onCleanerStatus(CleanerModel model) {
            super.onCleanerStatus(model);
            App.getInstance().setMainCleanerModel(model);
            CleanerSyncService.this.broadcastMainCleanerUpdateMessage();
        }

        @Override
        protected void onScheduleResponse(CleanerScheduleItem[] schedule) {
            super.onScheduleResponse(schedule);
            App.getInstance().setCleanerSchedule(schedule);
            CleanerSyncService.this.broadcastScheduleUpdateMessage();
        }

        @Override
        protected void onTimerResponse(TimerModel timerModel) {
            super.onTimerResponse(timerModel);
            App.getInstance().setTimerModel(timerModel);
            CleanerSyncService.this.broadCastTimerUpdateMessage();
        }

        @Override
        protected void onMaxAttempts(Integer fails){
            super.onMaxAttempts(fails);
        }

        @Override
        protected void onVolleyError(VolleyError error) {
            super.onVolleyError(error);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            Object arg_object = values.length > 0 ? values[0] : null;

            // Sync state values are handled here because the base dispatcher ignores them; each
            // one updates the service's status and broadcasts it.
            if(arg_object instanceof CleanerSyncTaskStatus){
                CleanerSyncService.this.setCurrentStatus((CleanerSyncTaskStatus) arg_object);
            }

        }
    }

    /**
     * Copy of App's gateway connection taken in onCreate; its identifier tags every status
     * broadcast.
     */
    private GatewayConnection connection;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        // Each bind receives a new binder wrapping this service.
        return new CleanerSyncBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Unbinding stops sync entirely and cancels the task.
        stopService(intent);
        Log.d(TAG, "unbinding");
        // Returning true asks the system to call onRebind for later clients.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Copied so that later changes to App's connection do not affect this run.
        connection = new GatewayConnection(App.getInstance().getGatewayConnection());
        if(syncTask != null){
            syncTask.cancel(true);
        }
        // Broadcasts SYNC_YET_TO_START before the task starts publishing its own states.
        setCurrentStatus(CleanerSyncTaskStatus.SYNC_YET_TO_START);
        syncTask = new SyncTask(connection);
        syncTask.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the process is killed, the system recreates the service, and onCreate starts
        // a new task.
        return Service.START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {

        // The status is reset here without a broadcast.
        currentStatus = CleanerSyncTaskStatus.SYNC_YET_TO_START;

        if(syncTask != null){
            syncTask.cancel(true);
        }

        stopSelf();
        return super.stopService(name);
    }

    public void broadcastStatus(){
        // Uses the connection captured in onCreate, so it needs onCreate to have run.
        Intent in = getCurrentStatusIntent(connection.getIdentifier(), currentStatus);
        App.getInstance().sendBroadcast(in);
    }

    private Intent getCurrentStatusIntent(String id, CleanerSyncTaskStatus status){
        Intent in = new Intent();
        in.setAction(SYNC_STATUS_BROADCAST_KEY);
        in.putExtra(CLEANER_ID_KEY, id);
        // The enum travels as a Serializable extra.
        in.putExtra(SYNC_STATUS_KEY, status);
        return in;
    }

    public void broadcastGatewaysMessage(){
        Intent in = new Intent();
        in.setAction(SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY);
        App.getInstance().sendBroadcast(in);
    }

    public void broadCastCleanerModelUpdateMessage(){
        Intent in = new Intent();
        // Sends the gateways action, so receivers of that action are notified both for device
        // lists and for cleaner model maps.
        in.setAction(SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY);
        App.getInstance().sendBroadcast(in);
    }

    public void broadcastMainCleanerUpdateMessage(){
        Intent in = new Intent();
        in.setAction(SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
        App.getInstance().sendBroadcast(in);
    }

    public void broadcastScheduleUpdateMessage(){
        Intent in = new Intent();
        in.setAction(SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY);
        App.getInstance().sendBroadcast(in);
    }

    public void broadCastTimerUpdateMessage() {
        Intent in = new Intent();
        in.setAction(SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY);
        App.getInstance().sendBroadcast(in);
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
     * Pass false to change the stored status without broadcasting.
     */
    public void setCurrentStatus(CleanerSyncTaskStatus currentStatus, boolean sendMessage) {
        this.currentStatus = currentStatus;
        if(sendMessage) {
            broadcastStatus();
        }
    }

    public long getStartingTime() {
        return startingTime;
    }

    public void setStartingTime(long startingTime) {
        this.startingTime = startingTime;
    }
}
