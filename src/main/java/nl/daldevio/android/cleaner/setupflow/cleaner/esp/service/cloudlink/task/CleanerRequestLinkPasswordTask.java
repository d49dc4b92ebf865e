package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task;

import android.os.AsyncTask;

import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleaner;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleanerComm;

/**
 * CleanerRequestLinkPasswordTask is an AsyncTask which requests the link
 * password from the cleaner through {@link LocalCleanerComm}.
 */
public class CleanerRequestLinkPasswordTask extends AsyncTask<LocalCleaner, CleanerRequestLinkPasswordTask.State, CleanerRequestLinkPasswordTask.State>
{
    private static final String TAG = "PlugRegistration";

    private static final int MAX_REQUEST_RETRIES = 50;

    private LocalCleaner plug;

    public byte[] linkPassword;

    private State state;


    /** Possible states of the plug registration process */
    public enum State
    {
        RequestingPassword("Requesting password from plug"),
        RequestingLink("Attempting online registration"),
        LinkSucceeded("Verification complete. Plug was successfully linked to account"),

        /** Plug took too long to respond */
        ErrorPasswordRequestTimeout("Timed out while receiving password from local plug"),
        /** Plug didn't allow linkLocal */
        ErrorPasswordRequestFailed("Plug denied local password request (status not 0)"),
        /** Server can't link to service, maybe contact support */
        ErrorServiceUnavailable("Server can't register the plug. The plug may not be known by the server, contact ExampleVendor"),
        /** unexpected response, error in the code at the server side */
        ErrorInternalError("Server encountered an error while communicating with plug. Please verify that plug is connected to service and try again"),
        /** plug can't link, maybe it's already linked */
        ErrorLinkRejected("Plug denied registration request when server attempted verification (status not 1)"),
        /** plug can't link, maybe it's already linked */
        ErrorAlreadyLinked("Plug is already linked to this account. Please reset the account first"),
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


    /**
     * Called from the background thread. Each state reaches onProgressUpdate on the UI thread.
     */
    private void setState(State newState) {
        state = newState;
        publishProgress(state);
    }


    @Override
    public State doInBackground(LocalCleaner... params){
        plug = params[0];
        // On success, LinkSucceeded is returned without being published, so the last progress
        // update stays RequestingPassword.
        if (requestLinkPassword())
            return State.LinkSucceeded;
        else
            return state;
    }




    /**
     * linkPassword is set only on success and is never reset on failure.
     */
    private boolean requestLinkPassword() {
        setState(State.RequestingPassword);

        // Up to 50 attempts. A null result (timeout, send error or unresolved address) is retried,
        // but a reply with a non-zero status stops at once.
        for (int i= 0; i < MAX_REQUEST_RETRIES; i++) {

            CleanerLinkPasswordResult result = LocalCleanerComm.requestLinkPassword(plug);
            if (result != null) {
                if (result.isSuccess()) {
                    linkPassword = result.getPassword();
                    return true;
                }
                else {
                    setState(State.ErrorPasswordRequestFailed);
                    return false;
                }
            }
        }

        // Reached only when all 50 attempts got no matching reply.
        setState(State.ErrorPasswordRequestTimeout);
        return false;

    }

}
