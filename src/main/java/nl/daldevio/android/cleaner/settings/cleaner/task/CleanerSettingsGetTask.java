/*
 * Fetches the cleaner's model, version and time zone in the background over one GatewayConnection
 * and hands them over together as a CleanerSettingsGetResult. All three Volley requests are issued
 * first and then awaited one by one through RequestFutures, so they run concurrently. Results and
 * errors reach the UI thread through publishProgress: onProgressUpdate routes a result to onResult
 * and a VolleyError to onError, which here only log or do nothing. A failed request never stops
 * the task; it only leaves its value null.
 */
package nl.daldevio.android.cleaner.settings.cleaner.task;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.daldevio.android.cleaner.sync.CleanerSyncTaskStatus;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;

public class CleanerSettingsGetTask extends AsyncTask<Void, Object, CleanerSettingsGetResult> {
    public static final String TAG = "CleanerSettingsGetTask";
    public static final int SLEEP_TIME_MS = 200;

    /**
     * Each task keeps its own copy of the connection it was made for.
     */
    private GatewayConnection gatewayConnection;

    public CleanerSettingsGetTask(GatewayConnection connection) {
        super();
        if (connection != null) {
            // A null connection leaves the field null, and that null is then passed as is to every
            // request.
            this.gatewayConnection = new GatewayConnection(connection);
        }
    }

    @Override
    protected CleanerSettingsGetResult doInBackground(Void... voids) {


        Log.d(TAG, "starting sync: ");
        // onProgressUpdate acts only on CleanerSettingsGetResult and VolleyError values, so this
        // status value has no effect there.
        publishProgress(CleanerSyncTaskStatus.SYNC_STARTING);

        // The future serves as both success and error listener, so get either returns the model or
        // throws an ExecutionException that wraps the VolleyError.
        final RequestFuture<CleanerModel> futureGetCleaner = RequestFuture.newFuture();
        CleanerRequestHandler.getCleaner(gatewayConnection, futureGetCleaner, futureGetCleaner);

        final RequestFuture<VersionInfo> futureVersion = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerVersion(gatewayConnection, futureVersion, futureVersion);

        final RequestFuture<TimeZoneResponse> futureTimezone = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerTimezone(gatewayConnection, futureTimezone, futureTimezone);

        CleanerModel cleanerModel = null;
        try {
            // A failure or timeout leaves the value null instead of aborting, and the remaining
            // requests are still awaited; the error goes to onError.
            cleanerModel = futureGetCleaner.get(10, TimeUnit.SECONDS);
        } catch (Exception e){
            handleError(e);
        }


        VersionInfo versionInfo = null;
        try {
            // Each get waits up to 10 seconds from its own call, so if every request hangs, the
            // task can block for about 30 seconds in total; the blocking waits are possible
            // because doInBackground runs off the main thread.
            versionInfo = futureVersion.get(10, TimeUnit.SECONDS);
        } catch (Exception e){
            handleError(e);
        }


        TimeZoneResponse timeZoneResponse = null;
        try {
            timeZoneResponse = futureTimezone.get(10, TimeUnit.SECONDS);
        } catch (Exception e){
            handleError(e);
        }


        // The result is published as progress so that it reaches onResult on the UI thread, and it
        // is also returned as the task's result.
        publishProgress(new CleanerSettingsGetResult(cleanerModel, versionInfo, timeZoneResponse != null? timeZoneResponse.getTimeZone(): null));

        return new CleanerSettingsGetResult(cleanerModel, versionInfo, timeZoneResponse != null? timeZoneResponse.getTimeZone(): null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        Object value = values[0];
        if (value instanceof CleanerSettingsGetResult){
            onResult((CleanerSettingsGetResult)value);
        } else if (value instanceof VolleyError){
            onError((VolleyError) value);
        }
    }

    /**
     * Every failure ends in the generic VolleyError published at the last line, so a 401 gives two
     * onError calls (the 401 error, then an empty one), a timeout gives two empty ones, and other
     * failures give one.
     */
    private void handleError(Exception e) {
        if(e instanceof ExecutionException) {
            e.printStackTrace();
            if(e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)e.getCause();
                // Only an HTTP 401 is forwarded with its original error and network response.
                if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    publishProgress(volleyError);
                }
            }
        } else if (e instanceof TimeoutException) {
            publishProgress(new VolleyError());
        } else if (e instanceof InterruptedException) {
            e.printStackTrace();
        }

        publishProgress(new VolleyError());
    }

    /**
     * Runs on the UI thread through onProgressUpdate; by default it only logs the result.
     */
    protected void onResult(CleanerSettingsGetResult result){
        Log.d(TAG, "result = " + result);
    }

    /**
     * Empty by default; because it is protected, a subclass can override it to handle errors on
     * the UI thread.
     */
    protected void onError(VolleyError volleyError) {
    }
}
