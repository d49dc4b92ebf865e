/*
 * Application subclass that holds the app's process-wide state: settings read from the default
 * SharedPreferences, the active GatewayConnection, cleaner models per gateway, the schedule, the
 * timer, the auth gateways and sync bookkeeping. onCreate publishes the instance, loads settings,
 * builds the gateway connection from them, reads the supported-language list, hands the request
 * queues to CloudConnection and starts Crashlytics through Fabric. Other code reaches this state
 * through the static instance, so it is only usable after onCreate has run.
 */
package nl.daldevio.android.cleaner.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.base.request.AppRequestQueue;
import nl.daldevio.android.link.library.base.request.SecondaryRequestQueue;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public class App extends Application {

    private static String TAG                      = "App";
    /**
     * Intent action sent by broadcastGatewayChanged; receivers must register for this exact
     * string.
     */
    public static final String GATEWAY_CONNECTION_UPDATED_BROADCAST_KEY = "GATEWAY_CONNECTION_UPDATED";

    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static App instance;
    private static String[] supportedLanguages;

    private ApplicationSettings settings;
    private GatewayConnection gatewayConnection;
    private CleanerScheduleItem[] cleanerSchedule;
    private TimerModel timer;
    private AuthGatewayModel[] authGatewayModels;

    /**
     * Plain holders for sync timing that nothing here updates on its own, so setShouldPauseSync
     * does not touch lastTimeShouldPauseSyncSet and callers must set both.
     */
    private long lastSyncerUpdate = 0;
    private boolean shouldPauseSync = false;
    private long lastTimeShouldPauseSyncSet = 0;

    private CleanerModelMapStorage cleanerModels = new CleanerModelMapStorage();

    private Activity mCurrentActivity 	= null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Must come first, because getInstance is used a few lines below.
        instance = this;

        // Settings must be loaded before the connection is built, since its constructor arguments
        // come from getSettings().
        reloadPreferences();

        // The connection starts from the stored username, password hash, gateway identifier and
        // name.
        gatewayConnection = new GatewayConnection(getSettings().getUsername(), getSettings().getHashedPassword(), getSettings().getGatewayIdentifier(), getSettings().getGatewayName(), null, null);

        supportedLanguages = getInstance().getResources().getStringArray(R.array.supportedLanguages);

        CloudConnection.setRequestQueue(AppRequestQueue.getInstance(this));
        CloudConnection.setSecondaryRequestQueue(SecondaryRequestQueue.getInstance(this));


        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build() )
                .build();

        Fabric.with(this, crashlyticsKit);
    }

    public ApplicationSettings getSettings() {
        return settings;
    }

    public void setSettings(ApplicationSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the settings object with a fresh one read from storage, which discards in-memory
     * changes that were not saved with storeSettings.
     */
    public void reloadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings = new ApplicationSettings(prefs);
    }

    public GatewayConnection getGatewayConnection() {
        return gatewayConnection;
    }

    /**
     * Always broadcasts, even if the same connection is passed again.
     */
    public void setGatewayConnection(GatewayConnection gatewayConnection) {
        this.gatewayConnection = gatewayConnection;
        broadcastGatewayChanged();
    }

    public void broadcastGatewayChanged() {
        sendBroadcast(new Intent(GATEWAY_CONNECTION_UPDATED_BROADCAST_KEY));
    }

    public Activity getCurrentActivity() {
        return this.mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    public long getLastSyncerUpdate() {
        return lastSyncerUpdate;
    }

    public void setLastSyncerUpdate(long lastSyncerUpdate) {
        this.lastSyncerUpdate = lastSyncerUpdate;
    }

    public boolean isShouldPauseSync() {
        return shouldPauseSync;
    }

    public void setShouldPauseSync(boolean shouldPauseSync) {
        this.shouldPauseSync = shouldPauseSync;
    }

    public long getLastTimeShouldPauseSyncSet() {
        return lastTimeShouldPauseSyncSet;
    }

    public void setLastTimeShouldPauseSyncSet(long lastTimeShouldPauseSyncSet) {
        this.lastTimeShouldPauseSyncSet = lastTimeShouldPauseSyncSet;
    }

    /**
     * Looks up by identifier string, which is a linear scan in CleanerModelMapStorage, so it finds
     * a model stored under any connection with the same identifier, not only this exact object.
     */
    public CleanerModel getMainCleanerModel() {
        return getCleanerModels().get(getGatewayConnection().getIdentifier());
    }

    /**
     * Keyed by the connection object itself, so the TreeMap's key ordering decides whether this
     * replaces an existing entry.
     */
    public void setMainCleanerModel(CleanerModel cleanerModel) {
        getCleanerModels().put(getGatewayConnection(), cleanerModel);
    }

    public CleanerModelMapStorage getCleanerModels() {
        return cleanerModels;
    }

    /**
     * Builds a new map with the current entries first and the given ones second, so on equal keys
     * the new model wins; null resets to an empty map. The field gets a new object, so code
     * holding the old map keeps seeing the old data.
     */
    public void setCleanerModels(CleanerModelMapStorage cleanerModels) {

        if (cleanerModels != null) {
            CleanerModelMapStorage data = new CleanerModelMapStorage();
            data.putAll(this.cleanerModels);
            data.putAll(cleanerModels);
            this.cleanerModels = data;
        } else {
            this.cleanerModels = new CleanerModelMapStorage();
        }

    }

    public CleanerModel getCleanerModel(String identifier) {

        if (cleanerModels != null) {
            return cleanerModels.get(identifier);
        } else {
            return null;
        }

    }

    /**
     * Same field as getCurrentActivity and setCurrentActivity.
     */
    public Activity getmCurrentActivity() {
        return mCurrentActivity;
    }

    public void setmCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public CleanerScheduleItem[] getCleanerSchedule() {
        return cleanerSchedule;
    }

    public void setCleanerSchedule(CleanerScheduleItem[] cleanerSchedule) {
        this.cleanerSchedule = cleanerSchedule;
    }

    public void setTimerModel(TimerModel timer) {
        this.timer = timer;
    }

    public TimerModel getTimer() {
        return timer;
    }

    public AuthGatewayModel[] getAuthGatewayModels() {
        return authGatewayModels;
    }

    public void setAuthGatewayModels(AuthGatewayModel[] authGatewayModels) {
        this.authGatewayModels = authGatewayModels;
    }

    /**
     * Case-insensitive match against the array read in onCreate, which must have run first.
     */
    public static boolean supportsLanguage(String language) {
        for (String s : supportedLanguages) {
            if (s.equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to English when the device language is not listed; for example, with a list
     * holding only "en", a device set to French returns Locale.ENGLISH.
     */
    public static Locale getLocale() {

        Locale locale = getInstance().getResources().getConfiguration().locale;

        if (!supportsLanguage(locale.getLanguage())) {

            locale = Locale.ENGLISH;
        }

        return locale;
    }
}
