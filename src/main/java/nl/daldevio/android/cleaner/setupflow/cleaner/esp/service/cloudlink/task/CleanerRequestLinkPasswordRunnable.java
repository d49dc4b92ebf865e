/*
 * Requests a cleaner's link password synchronously on the calling thread, making up to 20 attempts
 * through LocalCleanerComm while a Wi-Fi multicast lock is held. A successful reply stores the
 * password and sets GottenPassword; otherwise the state ends as ErrorPasswordRequestFailed.
 * Callers read getState, isSuccess or getLinkPassword after run returns.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleaner;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleanerComm;

/**
 * CleanerRequestLinkPasswordRunnable is a Runnable class used to request the
 * link password from the cleaner.
 *
 */
public class CleanerRequestLinkPasswordRunnable implements Runnable {
    private static final String TAG = "PlugRegistration";

    private static final int MAX_REQUEST_RETRIES = 20;

    private LocalCleaner cleaner;

    public byte[] linkPassword;

    /**
     * Null until run starts.
     */
    private State state;



    /** Possible states of the link password request */
    public enum State
    {
        RequestingPassword("Requesting password from cleaner"),
        GottenPassword("Got password"),

        /** Cleaner took too long to respond */
        ErrorPasswordRequestTimeout("Timed out while receiving password from local cleaner"),
        /** Cleaner didn't allow linkLocal */
        ErrorPasswordRequestFailed("Cleaner denied local password request (status not 0)"),
        ErrorLinkFailed("Failed to link due to an unknown reason")
        ;


        State(String message) {
            this.message = message;
        }

        String message;

        public String getMessage() {
            return message;
        }

    }


    public CleanerRequestLinkPasswordRunnable(LocalCleaner cleaner)
    {
        this.cleaner = cleaner;
    }

    public State getState()
    {
        return state;
    }

    private void setState(State newState) {
        state = newState;
    }

    @Override
    public void run() {
        setState(CleanerRequestLinkPasswordRunnable.State.RequestingPassword);

        WifiManager wm = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Held for the whole retry loop so the Wi-Fi driver passes multicast packets to the app;
        // the one acquire pairs with the single release at the end.
        WifiManager.MulticastLock multicastLock = wm.createMulticastLock("lock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        linkPassword = null;

        // Each attempt waits at least one second when nothing answers, so twenty silent attempts
        // take about 20 seconds; a null result and a reply without success both lead to another
        // attempt.
        for (int i = 0; i < MAX_REQUEST_RETRIES; i++) {

            Log.d(TAG, "starting request link password on localCleanerComm");

            CleanerLinkPasswordResult result = LocalCleanerComm.requestLinkPassword(cleaner);
            if (result != null) {
                if (result.isSuccess()) {
                    linkPassword = result.getPassword();
                    setState(CleanerRequestLinkPasswordRunnable.State.GottenPassword);
                    break;
                }
            }
        }

        // Every outcome other than a received password, including timeouts, ends in this one error
        // state.
        if (getState() != State.GottenPassword)
            setState(State.ErrorPasswordRequestFailed);

        multicastLock.release();
    }


    public boolean isSuccess()
    {
        // Depends only on the stored password, not on the state, so setLinkPassword changes it
        // too.
        return linkPassword != null;
    }

    public byte[] getLinkPassword() {
        return linkPassword;
    }

    public void setLinkPassword(byte[] linkPassword) {
        this.linkPassword = linkPassword;
    }

    public String getBroadcastAddress() {
        // Recomputes the subnet broadcast from current DHCP data instead of the value
        // LocalCleanerComm cached at load.
        return LocalCleanerComm.getBroadcast();
    }


}
