/*
 * Posts a geofence status change to a Link over its gateway connection and parses the reply as a
 * GeofenceStatusModel. The body is newStatus serialized by the inherited mapper. Each request
 * carries its own Policy, which Volley consults between attempts. Besides growing the timeout, it
 * paces retries by sleeping out the rest of the timeout, and on a 401 it fetches a fresh device
 * token and stores it on the gateway connection before the next attempt.
 */
package nl.daldevio.android.link.library.link.geo.request;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.request.EasyOnlineDeviceTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;
import nl.daldevio.android.link.library.link.geo.response.GeofenceStatusModel;

public class GeofenceEventRequest extends LinkJsonRequest<GeofenceStatusModel> {

    private final static String TAG = "GeofenceEventRequest";
    private GeofenceStatusModel newStatus;

    /**
     * The first timeout is 10000 ms with at most 6 retries, and each retry grows the timeout by
     * 1.2 times itself, so the second attempt waits 22000 ms.
     */
    public RetryPolicy retryPolicy = new Policy(10000, 6, 1.2F);

    public GeofenceEventRequest(GatewayConnection gatewayConnection, GeofenceStatusModel newStatus, Response.Listener<GeofenceStatusModel> successListener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, GeofenceStatusModel.class, null, successListener, errorListener);
        this.newStatus = newStatus;
        setRetryPolicy(retryPolicy);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "v14/geo";
    }

    @Override
    public byte[] getBody() {
        // Falls back to an empty body if newStatus cannot be serialized, so the POST is still
        // sent.
        String bodyString = "";
        try {
            bodyString = mapper.writeValueAsString(newStatus);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return bodyString.getBytes();
    }

    /**
     * Non-static inner class, so retry can reach the request's gatewayConnection when refreshing
     * the token.
     */
    public class Policy extends DefaultRetryPolicy {
        private long requestStartTime = 0;

        private String requestClass = GeofenceEventRequest.class.getSimpleName();

        public Policy(int initialTimeoutMs, int maxNumRetries, float backOffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backOffMultiplier);
        }

        /**
         * The time of the attempt's first call (as its connection opens) is taken as the start of
         * the attempt when retry computes the elapsed time; retry clears it for the next attempt.
         */
        @Override
        public int getCurrentTimeout() {
            if (requestStartTime == 0) {
                requestStartTime = System.nanoTime();
            }
            return super.getCurrentTimeout();
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            long requestEndTime;
            // Called first so the retry count and timeout grow before the rest runs. When no
            // attempts remain it throws the error here, which skips the token refresh and the
            // pacing sleep and leaves requestStartTime set.
            super.retry(error);

            requestEndTime = System.nanoTime();

            if(error != null && error.networkResponse != null && error.networkResponse.statusCode != -1) {
                if (error.networkResponse.statusCode == 401) {
                    Log.v("RetryPolicy - " + requestClass, "Entering retryPolicy because of error with status code " + error.networkResponse.statusCode + ", refreshing token, retry is number " + getCurrentRetryCount());
                } else {
                    Log.v("RetryPolicy - " + requestClass, "Entering retryPolicy because of error with status code" + error.networkResponse.statusCode + ", retry is number " + getCurrentRetryCount());
                }
            } else {
                if (error != null) {
                    Log.v("RetryPolicy - " + requestClass, "Entering retryPolicy because of error " + error.getClass().getSimpleName() + ", retry is number " + getCurrentRetryCount());
                } else {
                    Log.v("RetryPolicy - " + requestClass, "Entering retryPolicy because of error null, retry is number " + getCurrentRetryCount());
                }
            }

            if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {

                //a 401 means the token is invalid, so fetch a new one before the next attempt
                RequestFuture<EasyOnlineTokenResponse> accessTokenFuture = RequestFuture.newFuture();

                String cloudUsername = gatewayConnection.getUsername();
                String hashedPassword = gatewayConnection.getHashedPassword();
                String serial = gatewayConnection.getIdentifier();

                // The same future serves as both success and error listener, so get either returns
                // the token or throws an ExecutionException wrapping the VolleyError; the wait
                // blocks this thread for at most 5000 ms.
                EasyOnlineDeviceTokenRequest easyOnlineDeviceTokenRequest = new EasyOnlineDeviceTokenRequest(cloudUsername, hashedPassword, serial, accessTokenFuture, accessTokenFuture);
                CloudConnection.getSecondaryRequestQueue().addToRequestQueue(easyOnlineDeviceTokenRequest);
                try {
                    EasyOnlineTokenResponse deviceToken = accessTokenFuture.get(5000, TimeUnit.MILLISECONDS);
                    Log.d("RetryPolicy - " + requestClass, "Got new token for Link " + serial);
                    gatewayConnection.setAuthToken(deviceToken.token);
                } catch (InterruptedException ie) {
                    Log.d("RetryPolicy - " + requestClass, "error trying to get token", ie);
                    ie.printStackTrace();
                } catch (ExecutionException ee) {
                    Log.d("RetryPolicy - " + requestClass, "error trying to get token", ee);
                    ee.printStackTrace();

                    // Only a token failure that got an HTTP response ends the retries by
                    // rethrowing; timeouts, interruptions and failures with no response fall
                    // through, and the next attempt uses the old token.
                    if (ee.getCause() instanceof VolleyError) {
                        VolleyError ve = (VolleyError) ee.getCause();
                        if (ve.networkResponse != null) {
                            throw ve;
                        }
                    }

                } catch (TimeoutException te) {
                    Log.v("RetryPolicy - " + requestClass, "error trying to get token", te);
                    te.printStackTrace();
                }
                try {
                    // After a 401 the pause is a fixed one second, instead of the timeout-based
                    // pacing used for other errors.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                // Measured from the attempt's first getCurrentTimeout call to its failure.
                long elapsedMs = TimeUnit.NANOSECONDS.toMillis(requestEndTime - requestStartTime);

                Log.v("RetryPolicy - " + requestClass, "elapsedMs =" + elapsedMs + " sleeping " + (super.getCurrentTimeout() - (elapsedMs)) + " ms");

                // super.getCurrentTimeout() already holds the grown timeout, so the pause fills up
                // to it. An attempt that fails after 3000 ms with a 10000 ms timeout sleeps 22000
                // - 3000 = 19000 ms. The sleep is skipped only when the failed attempt already
                // took longer than that.
                if (elapsedMs < super.getCurrentTimeout()) {
                    try {
                        Thread.sleep(super.getCurrentTimeout() - (elapsedMs));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared after the sleep, so the pause is not counted in the next attempt's elapsed
            // time.
            requestStartTime = 0;
        }
    }
}
