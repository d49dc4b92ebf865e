/*
 * Mirrors the account and gateway preferences in fields: the SharedPreferences constructor reads
 * every key at once, setters change only the fields, and storeSettings writes them back in one
 * synchronous commit. The clear and logout methods set fields and then store them, so each call is
 * persisted right away. The cleaner model is never stored; each load sets a new CleanerBL800Model.
 */
package nl.daldevio.android.cleaner.application;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.bl800.CleanerBL800Model;

public class ApplicationSettings {

    public static final String TAG = "ApplicationSettings";

    private String username     = null;
    private String name         = null;
    private String hashedPassword = null;
    private String endPoint     	= null;
    private String gatewayIdentifier = null;
    private String gatewayName     = null;

    private boolean userDismissedNotificationsPopup;
    private boolean userLoggedOut;
    private boolean gcmSentTokenToServer;

    private CleanerModel cleaner = null;

    private SharedPreferences preferences;

    /**
     * Leaves preferences null, so hasUserName, storeSettings and the clear methods need the other
     * constructor.
     */
    public ApplicationSettings() {
    }

    public ApplicationSettings(SharedPreferences preferences) {
        this.preferences = preferences;
        Log.d(TAG, "test");
        loadSettings();
    }

    /**
     * Reads storage rather than the username field, so a name set with setUsername but not yet
     * stored is not seen; an empty string counts as missing.
     */
    public boolean hasUserName() {
        return (preferences.contains("username") && preferences.getString("username", null) != null && preferences.getString("username", null).length() > 0);
    }

    public boolean hasAccountCredentials() {
        return !(this.username == null || this.username.length() == 0 || this.hashedPassword == null || this.hashedPassword.length() == 0);
    }

    /**
     * Adds endPoint and gatewayIdentifier to the credential check, while gatewayName is not
     * required; empty strings count as missing, which matches the "" default that endPoint gets on
     * load.
     */
    public boolean hasAccountAndGatewayDetails() {
        return !(this.username == null || this.username.length() == 0 || this.hashedPassword == null || this.hashedPassword.length() == 0 || this.endPoint == null || this.endPoint.length() == 0 || this.gatewayIdentifier == null || this.gatewayIdentifier.length() == 0);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public boolean isGcmSentTokenToServer() {
        return gcmSentTokenToServer;
    }

    public void setGcmSentTokenToServer(boolean gcmSentTokenToServer) {
        this.gcmSentTokenToServer = gcmSentTokenToServer;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public boolean isUserLoggedOut() {
        return userLoggedOut;
    }

    public void setUserLoggedOut(boolean userLoggedOut) {
        this.userLoggedOut = userLoggedOut;
    }

    public String getGatewayIdentifier() {
        return gatewayIdentifier;
    }

    public void setGatewayIdentifier(String gatewayIdentifier) {
        this.gatewayIdentifier = gatewayIdentifier;
    }

    public CleanerModel getCleaner() {
        return cleaner;
    }

    public void setCleaner(CleanerModel cleaner) {
        this.cleaner = cleaner;
    }

    private void loadSettings() {

        Log.d(TAG, "Loading settings");

        // Dumps every stored key for debugging before the typed reads below.
        Map<String, ?> prefsMap = preferences.getAll();
        Set<?> entrySet = prefsMap.entrySet();
        for (Object aEntrySet : entrySet) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) aEntrySet;
            // Keep the stored password hash out of the log
            Object value = "hashedPassword".equals(entry.getKey()) ? "***" : entry.getValue();
            Log.d(TAG, "Preference :: " + entry.getKey() + " - Value :: " + value);
        }

        username = preferences.getString("username", null);
        name = preferences.getString("name", null);
        hashedPassword = preferences.getString("hashedPassword", null);
        // Unlike the other strings, a missing endPoint loads as "" rather than null.
        endPoint = preferences.getString("endPoint", "");
        gatewayName = preferences.getString("gatewayName", null);

        // Only read and written in this class; no accessor exposes it.
        userDismissedNotificationsPopup = preferences.getBoolean("notificationsPopupDismissed", false);
        userLoggedOut = preferences.getBoolean("userLoggedOut", false);
        gatewayIdentifier = preferences.getString("gatewayIdentifier", null);

        // Read here, but storeSettings never writes it, so setGcmSentTokenToServer only lasts
        // until the next load.
        gcmSentTokenToServer = preferences.getBoolean("gcmSentTokenToServer", false);

        // Using this as default cleaner model.
        cleaner = new CleanerBL800Model();

    }

    /**
     * commit writes synchronously, and putString with null removes the key, so after clearSettings
     * a reload gives a null username and an empty endPoint.
     */
    public void storeSettings() {
        SharedPreferences.Editor prefsEditor = preferences.edit();

        prefsEditor.putString("username", username);
        prefsEditor.putString("name", name);
        prefsEditor.putString("hashedPassword", hashedPassword);
        prefsEditor.putString("gatewayIdentifier", gatewayIdentifier);
        prefsEditor.putString("endPoint", endPoint);
        prefsEditor.putString("gatewayName", gatewayName);

        prefsEditor.putBoolean("notificationsPopupDismissed", userDismissedNotificationsPopup);
        prefsEditor.putBoolean("userLoggedOut", userLoggedOut);

        prefsEditor.commit();
    }

    /**
     * Keeps name, sets userLoggedOut, and drops the in-memory cleaner, which stays null until the
     * next load.
     */
    public void clearSettings() {
        setUsername(null);
        setHashedPassword(null);
        setEndPoint(null);
        setGatewayIdentifier(null);
        setGatewayName(null);
        setUserLoggedOut(true);
        setCleaner(null);

        storeSettings();
    }

    /**
     * Keeps username and name and leaves userLoggedOut as it is, so the account stays known but
     * hasAccountCredentials turns false.
     */
    public void clearPasswordAndGateway() {
        setHashedPassword(null);
        setEndPoint(null);
        setGatewayIdentifier(null);
        setGatewayName(null);

        storeSettings();
    }

    /**
     * Only the flag changes and the credentials stay stored, so hasAccountCredentials remains
     * true.
     */
    public void logOut() {
        setUserLoggedOut(true);
        storeSettings();
    }
}
