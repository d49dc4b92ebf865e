/*
 * Base for cloud JSON requests that authenticate with a bearer token held on a shared
 * GatewayConnection and try to renew that token when Volley retries. getHeaders reads the token
 * from the connection at send time. The inner Policy, installed by the constructor, runs before
 * each resend. After a 401, or when the connection has no token, it blocks on a token request sent
 * through the secondary queue. It then writes the new token back to the connection and pauses, so
 * the next attempt's headers carry the new token.
 */
package nl.daldevio.android.link.library.easyonline.base;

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

public class BaseEasyOnlineTokenJsonRequest<R> extends BaseEasyOnlineJsonRequest<R> {
    protected GatewayConnection gatewayConnection;

    public BaseEasyOnlineTokenJsonRequest(GatewayConnection gatewayConnection, int method, Class responseClass,
                                          String urlSuffix, Response.Listener listener, Response.ErrorListener errListener) {
        super(method, responseClass, urlSuffix, listener, errListener);
        this.gatewayConnection = gatewayConnection;

        // Field initializers run after super() returns and before this line, so retryPolicy is
        // already built here even though it is declared further down.
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");

        // The token is read on every call, so a token stored by Policy.retry between attempts is
        // used by the resend.
        headers.put("Authorization", "Bearer " + gatewayConnection.getAuthToken());

        return headers;
    }

    /**
     * 30000 ms timeout and 3 retries. With backoff multiplier 0 the timeout stays at 30000 ms,
     * because each retry adds timeout × 0. Volley gives up once the retry count passes 3, which
     * allows at most 4 attempts. Policy is an inner class so that it can reach gatewayConnection.
     */
    public RetryPolicy retryPolicy = new Policy(30000, 3, 0);

    /**
     * Fetches a new auth token when a retry follows a 401 response or a missing token.
     */
    public class Policy extends DefaultRetryPolicy {

        public Policy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // super.retry runs first and throws the original error once the retry budget is spent,
            // so no token refresh happens on the final failure.
            super.retry(error);
            System.out.println("Entering retryPolicy. count= " + this.getCurrentRetryCount());
            // Errors without an HTTP response, such as timeouts, are retried without touching the
            // token.
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401 ||
                        (gatewayConnection != null && gatewayConnection.getAuthToken() == null)) {
                    // The future serves as both listener and error listener, so the refresh result
                    // or failure can be awaited synchronously on this thread.
                    RequestFuture<EasyOnlineTokenResponse> future = RequestFuture.newFuture();
                    String username = gatewayConnection.getUsername();
                    String hashedPassword = gatewayConnection.getHashedPassword();
                    String identifier = gatewayConnection.getIdentifier();
                    EasyOnlineDeviceTokenRequest refreshRequest = new EasyOnlineDeviceTokenRequest(username,
                            hashedPassword, identifier, future, future);
                    CloudConnection.getSecondaryRequestQueue().addToRequestQueue(refreshRequest);

                    try {
                        // Waits at most 5 seconds. An interrupt or timeout is only printed, and
                        // the retry goes ahead with the old token.
                        EasyOnlineTokenResponse response = future.get(5000, TimeUnit.MILLISECONDS);
                        gatewayConnection.setAuthToken(response.getToken());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();

                        // A refresh failure that carries an HTTP response is thrown from retry.
                        // That ends Volley's retries and delivers the refresh error to this
                        // request's error listener. Failures without a response fall through.
                        if (e.getCause() instanceof VolleyError) {
                            VolleyError volleyError = (VolleyError) e.getCause();

                            if (volleyError.networkResponse != null) {
                                throw volleyError;

                            }
                        }

                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    // Sleeps one second on the retrying thread after every refresh attempt,
                    // successful or not, before the resend.
                    SystemClock.sleep(1000);
                }
            }
        }
    }
}
