/*
 * Removes an appliance link by sending DELETE to appliance/ plus a given identifier, with a bearer
 * token taken from a GatewayConnection. After a 401 it renews that token on retry. getHeaders
 * reads the token from the connection at each send. The inner Policy, installed in the
 * constructor, blocks on a refresh request through the secondary queue, stores the new token on
 * the connection and sleeps before Volley resends. Unlike the token base class, a missing token
 * alone does not start a refresh.
 */
package nl.daldevio.android.link.library.easyonline.v1.appliance;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.request.EasyOnlineDeviceTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * DELETE request to appliance/{identifier}.
 */
public class EasyOnlineUnlinkApplianceRequest extends EasyOnlineJsonRequest {

    private String identifier;
    /**
     * 30000 ms timeout held constant by multiplier 0, and 3 retries, giving up to 4 attempts in
     * all.
     */
    public RetryPolicy retryPolicy = new Policy(30000, 3, 0);

    private GatewayConnection connection;

    public EasyOnlineUnlinkApplianceRequest(GatewayConnection connection, String identifier, Response.Listener listener,
                                            Response.ErrorListener errorListener){
        super(Method.DELETE, Object.class, null, listener, errorListener);
        this.identifier = identifier;
        this.connection = connection;

        // Field initializers ran after super(), so retryPolicy is already set by the time it is
        // installed here.
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");

        // Read per send, so a token stored by Policy.retry is used by the next attempt.
        headers.put("Authorization", "Bearer " + connection.getAuthToken());

        return headers;
    }

    @Override
    public String getUrl() {
        // Uses the identifier passed to the constructor, not connection.getIdentifier(); the two
        // may differ.
        return super.getUrl() + "appliance/"+identifier;
    }

    /**
     * Fetches a new auth token when a retry follows a 401 response.
     */
    public class Policy extends DefaultRetryPolicy {

        public Policy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Runs first, so once the count exceeds 3 the original error is thrown and no refresh
            // is tried.
            super.retry(error);
            System.out.println("Entering retryPolicy. count= " + this.getCurrentRetryCount());
            if(error != null && error.networkResponse != null) {
                // Only a 401 with an HTTP response triggers a refresh; any other error is retried
                // with the current token.
                if (error.networkResponse.statusCode == 401) {
                    RequestFuture<EasyOnlineTokenResponse> future = RequestFuture.newFuture();
                    String username = connection.getUsername();
                    String hashedPassword = connection.getHashedPassword();
                    // This local shadows the identifier field, so the refresh request uses the
                    // connection's identifier rather than the one in this request's path.
                    String identifier = connection.getIdentifier();
                    EasyOnlineDeviceTokenRequest refreshRequest = new EasyOnlineDeviceTokenRequest(username,
                            hashedPassword, identifier, future, future);
                    CloudConnection.getSecondaryRequestQueue().addToRequestQueue(refreshRequest);

                    try {
                        // Blocks up to 5 seconds and reads the token field of the response. An
                        // interrupt or timeout is only printed, and the old token stays in place.
                        EasyOnlineTokenResponse response = future.get(5000, TimeUnit.MILLISECONDS);
                        connection.setAuthToken(response.token);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();

                        // A refresh failure with an HTTP response is rethrown, which stops
                        // Volley's retries and reports that error for this request.
                        if(e.getCause() instanceof VolleyError) {
                            VolleyError volleyError = (VolleyError) e.getCause();

                            if (volleyError.networkResponse != null) {
                                throw volleyError;

                            }
                        }

                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    // One-second pause on the retrying thread after each refresh attempt, before
                    // the DELETE is resent.
                    SystemClock.sleep(1000);

                }
            }
        }
    }
}
