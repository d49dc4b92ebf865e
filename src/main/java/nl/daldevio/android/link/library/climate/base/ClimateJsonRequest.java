/*
 * Base request for the climate cloud API, parsed through Jackson into R. It adds a JSON content
 * type and a bearer token from the shared GatewayConnection to each attempt, and builds the URL
 * from the host setting and the device identifier. Its retry policy watches for 401 replies: it
 * fetches a new device token synchronously on a second request queue and stores it on the
 * GatewayConnection. Because getHeaders reads the token on every call, the next attempt then goes
 * out with the fresh token.
 */
package nl.daldevio.android.link.library.climate.base;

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
import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.base.request.JacksonRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.request.EasyOnlineDeviceTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;

public class ClimateJsonRequest<R> extends JacksonRequest<R> {
    protected GatewayConnection gatewayConnection;
    /**
     * A 30 second timeout, 3 retries and a backoff multiplier of 0, so each of the up to four
     * attempts keeps the same 30 second timeout.
     */
    public RetryPolicy retryPolicy = new Policy(30000, 3, 0.0f);

    /**
     * Inner, not static, so retry can reach the enclosing request's gatewayConnection.
     */
    public class Policy extends DefaultRetryPolicy {

        public Policy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // The parent counts the attempt and throws once no attempt is left, so a token refresh
            // only happens when another attempt will follow.
            super.retry(error);
            System.out.println("Entering retryPolicy. count= " + getCurrentRetryCount());
            if (error != null) {
                if (error.networkResponse != null) {
                    // Only 401 triggers a token refresh; other status codes simply go on to the
                    // next attempt.
                    switch (error.networkResponse.statusCode) {
                        case 401:
                            //unauthorized: fetch a new token before the next attempt
                            RequestFuture<EasyOnlineTokenResponse> future = RequestFuture.newFuture();
                            String username = gatewayConnection.getUsername();
                            String password = gatewayConnection.getHashedPassword();
                            String identifier = gatewayConnection.getIdentifier();
                            EasyOnlineDeviceTokenRequest tokenRequest = new EasyOnlineDeviceTokenRequest(username, password, identifier, future, future);
                            // The token request goes on the secondary queue while this thread
                            // blocks on the future for at most 5 seconds.
                            CloudConnection.getSecondaryRequestQueue().addToRequestQueue(tokenRequest);
                            try {
                                EasyOnlineTokenResponse response = future.get(5, TimeUnit.SECONDS);
                                // Stored on the shared connection so this request's next
                                // getHeaders call, and other requests using the same connection,
                                // send the new token.
                                gatewayConnection.setAuthToken(response.token);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                if (e.getCause() instanceof VolleyError) {
                                    VolleyError innerError = (VolleyError) e.getCause();
                                    // A token failure that carries an HTTP response is thrown,
                                    // which ends the retries with that error; one without a
                                    // response is swallowed and the retry goes ahead.
                                    if (innerError.networkResponse != null) {
                                        throw innerError;
                                    }
                                }
                            } catch (TimeoutException e) {
                                e.printStackTrace();
                            }
                            // Holds this thread one second before Volley makes the next attempt.
                            SystemClock.sleep(1000);

                            break;
                    }
                }
            }
        }
    }

    public ClimateJsonRequest(GatewayConnection gatewayConnection, int method, Class clazz, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, clazz, url, listener, errorListener);
        this.gatewayConnection = gatewayConnection;
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        // Read on every call rather than cached, so a token refreshed by the retry policy is
        // picked up.
        headers.put("Authorization", "Bearer " + gatewayConnection.getAuthToken());

        return headers;
    }

    @Override
    public String getUrl() {

        return getBaseUrl() + gatewayConnection.getIdentifier() + "/";
    }

    public String getBaseUrl() {
        return HostSetting.get("https://fan.cloud.example/");
    }
}
