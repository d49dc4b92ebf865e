/*
 * Checks a GatewayConnection on a background thread before the app boots. Each run publishes
 * exactly one outcome through publishProgress: the connection itself, a ConfigError, or a
 * RequestError. onProgressUpdate then runs on the UI thread and passes that value to one of the
 * three abstract callbacks a subclass supplies. The checks run in a fixed order: an existing valid
 * handshake, network availability, a stored account, a selected gateway, and last, when endpoint
 * details are missing, a blocking device-list request that fills them in.
 */
package nl.daldevio.android.cleaner.main;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

/**
 * Subclasses only implement the three callbacks. The connection is also returned from
 * doInBackground, but the callbacks are driven from onProgressUpdate, not onPostExecute.
 */
public abstract class BootTask extends AsyncTask<Void, Object, GatewayConnection> {

    public static final String TAG = BootTask.class.getSimpleName();

    /**
     * This is the same object passed to the constructor. It is changed in place when the device
     * list supplies its endpoint and name, so any holder of that reference sees the new values.
     */
    private GatewayConnection gatewayConnection;

    /**
     * Called on the UI thread only for a connection whose haveAccountAndGatewayConnectionDetails
     * is true.
     */
    protected abstract void onValidGatewayConnection(GatewayConnection gatewayConnection);

    /**
     * Receives any exception from the device-list request, including a timeout of the 20-second
     * wait.
     */
    protected abstract void onLoginError(Exception exception);

    protected abstract void onGatewayConfigError(ConfigError errorID);

    private boolean doLoop = true;

    /**
     * Pairs a failed request with the step it came from, so onProgressUpdate can pick the
     * callback. LOGGING_IN is the only step.
     */
    protected class RequestError {

        public RequestType request;
        public Exception exception;

        public RequestError(RequestType requestType, Exception exception) {
            this.request = requestType;
            this.exception = exception;
        }
    }

    protected enum RequestType {
        LOGGING_IN
    }

    /**
     * The reasons the checks stop. When offline, NO_CONNECTION_MISSING_ACCOUNT is chosen over
     * NO_CONNECTION if there is no connection or no account.
     */
    protected enum ConfigError {
        NO_CONNECTION,
        NO_CONNECTION_MISSING_ACCOUNT,
        MISSING_ACCOUNT,
        NO_SELECTED_CLEANER,
        NO_ACCESS_TO_CLEANER_NONE_LEFT,
        NO_ACCESS_TO_CLEANER_OTHERS_AVAILABLE
    }

    public BootTask(GatewayConnection gatewayConnection) {
        this.gatewayConnection = gatewayConnection;
    }

    @Override
    protected GatewayConnection doInBackground(Void... voids) {

        // use the passed in gateway connection if we got it
        if (gatewayConnection != null && gatewayConnection.hasValidHandshake()) {
            // Reached only for a connection with a valid handshake. It is published and returned
            // without any network or account check.
            Log.w(TAG, "No account, back to setup");
            publishProgress(gatewayConnection);
            return gatewayConnection;
        }
        // Offline cases: offline with a null connection gives NO_CONNECTION_MISSING_ACCOUNT, and
        // offline with an account gives NO_CONNECTION. Utils.isOnline is evaluated again for the
        // else branch.
        if (!Utils.isOnline() && ((gatewayConnection == null) || !gatewayConnection.haveAccount())) {
            Log.w(TAG, "No account, back to setup");
            publishProgress(ConfigError.NO_CONNECTION_MISSING_ACCOUNT);
            return null;
        } else if (!Utils.isOnline()) {
            Log.w(TAG, "No account, back to setup");
            publishProgress(ConfigError.NO_CONNECTION);
            return null;
        }

        // From here the device is online. A null connection, or one without an account, ends with
        // MISSING_ACCOUNT.
        if (gatewayConnection != null && gatewayConnection.haveAccount()) {
            if (!gatewayConnection.haveAccountAndSelectedGateway()) {
                //we have an account but no selected cleaner
                Log.w(TAG, "No gateway connection details, going back to login or gateway select");
                //fire event and return
                publishProgress(ConfigError.NO_SELECTED_CLEANER);
                return null;
            } else if (!gatewayConnection.haveAccountAndGatewayConnectionDetails()) {
                //user has a gatewayposition
                //lets fetch the endpoint
                Log.w(TAG, "No gateway, going back to login or gateway select");

                // An account and a selected gateway exist but the endpoint details do not, so they
                // are fetched. The future is both the success and the error listener, which turns
                // the async request into a blocking call; that is allowed because this runs off
                // the UI thread.
                RequestFuture<EasyOnlineDevicesResponse> future = RequestFuture.newFuture();
                try {
                    EasyOnlineRequestHandler.requestDevices(gatewayConnection.getUsername(), gatewayConnection.getHashedPassword(), future, future);
                    // Waits at most 20 seconds. A timeout, interruption or request error throws
                    // and is reported below as a LOGGING_IN RequestError.
                    EasyOnlineDevicesResponse response = future.get(20, TimeUnit.SECONDS);
                    AuthGatewayModel[] gateways = response.getDevices(AuthGatewayTypeEnum.Cleaner);
                    boolean gatewayFound = false;
                    // The loop has no break, so if several cleaners share the identifier, the
                    // endpoint and name of the last one are kept.
                    for (AuthGatewayModel model : gateways) {
                        if (model.getIdentifier().equals(gatewayConnection.getIdentifier())) {
                            gatewayConnection.setEndpoint(model.getEndpoint());
                            gatewayConnection.setName(model.getName());
                            gatewayFound = true;
                        }
                    }
                    //if we didn't find the gateway, we are in a bit trouble.
                    if (!gatewayFound) {
                        // An empty list gives NO_ACCESS_TO_CLEANER_NONE_LEFT. A non-empty list
                        // without the identifier gives NO_ACCESS_TO_CLEANER_OTHERS_AVAILABLE.
                        if (gateways != null && gateways.length > 0) {
                            Log.d(TAG, "no gateway found with id " + gatewayConnection.getIdentifier());
                            publishProgress(ConfigError.NO_ACCESS_TO_CLEANER_OTHERS_AVAILABLE);
                        } else {
                            publishProgress(ConfigError.NO_ACCESS_TO_CLEANER_NONE_LEFT);
                        }
                        return null;
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    publishProgress(new RequestError(RequestType.LOGGING_IN, e));
                    return null;
                }
            }
        } else {
            Log.w(TAG, "No account, gatewayConnection =" + gatewayConnection + " back to setup");
            publishProgress(ConfigError.MISSING_ACCOUNT);
            return null;
        }
        // Reached when the details were already present or were just filled in from the device
        // list.
        publishProgress(gatewayConnection);
        return gatewayConnection;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Only values[0] is read, because each publishProgress call passes a single value. A
        // GatewayConnection whose haveAccountAndGatewayConnectionDetails is false triggers no
        // callback.
        if (values[0] instanceof GatewayConnection && ((GatewayConnection) values[0]).haveAccountAndGatewayConnectionDetails()) {
            GatewayConnection gatewayConnection = (GatewayConnection) values[0];
            onValidGatewayConnection(gatewayConnection);
        } else if (values[0] instanceof RequestError) {
            RequestError requestError = (RequestError) values[0];
            switch (requestError.request) {
                case LOGGING_IN:
                    onLoginError(requestError.exception);
                    break;
            }
        } else if (values[0] instanceof ConfigError) {
            onGatewayConfigError((ConfigError) values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        doLoop = false;
    }

    private VolleyError getUnauthorizedException() {
        NetworkResponse response = new NetworkResponse(401,
                new byte[0], new HashMap<String, String>(), true);
        return new VolleyError(response);
    }
}
