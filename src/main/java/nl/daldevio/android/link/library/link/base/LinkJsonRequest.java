package nl.daldevio.android.link.library.link.base;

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

/**
 * Base for the hub (Link) requests: every attempt carries the connection's bearer token, the
 * request body is the string given to the constructor unless a subclass builds its own, and
 * retries go through Policy.
 */
public class LinkJsonRequest<R> extends JacksonRequest<R> {

    protected GatewayConnection gatewayConnection;

    private final String requestBody;

    /**
     * 30 s per attempt and up to 3 retries; a 0 backoff multiplier keeps every attempt at 30000 ms.
     */
    public RetryPolicy retryPolicy = new Policy(30000, 3, 0);

    public LinkJsonRequest(GatewayConnection gatewayConnection, int method, Class clazz, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, clazz, null, listener, errorListener);
        this.gatewayConnection = gatewayConnection;
        this.requestBody = requestBody;

        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        // Read on every call, so a token refreshed in retry is used by the next attempt.
        headers.put("Authorization", "Bearer " + gatewayConnection.getAuthToken());

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return requestBody != null ? requestBody.getBytes() : null;
    }

    /**
     * The hub's base URL: base plus the hub's identifier plus "/"; subclasses append their path.
     */
    @Override
    public String getUrl() {
        return getBaseUrl() + gatewayConnection.getIdentifier() + "/";
    }

    public String getBaseUrl() {
        return HostSetting.get("https://link.daldevio.com/");
    }

    /**
     * Inner class so retry can reach the outer request's gatewayConnection to refresh the token.
     */
    public class Policy extends DefaultRetryPolicy {

        public Policy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Throws once the retries are used up, so a token is only fetched when another
            // attempt remains.
            super.retry(error);

            // On 401, fetch a fresh device token before the next attempt
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                RequestFuture<EasyOnlineTokenResponse> future = RequestFuture.newFuture();
                EasyOnlineDeviceTokenRequest request = new EasyOnlineDeviceTokenRequest(gatewayConnection.getUsername(), gatewayConnection.getHashedPassword(), gatewayConnection.getIdentifier(), future, future);
                CloudConnection.getSecondaryRequestQueue().addToRequestQueue(request);
                try {
                    EasyOnlineTokenResponse response = future.get(5000, TimeUnit.MILLISECONDS);
                    gatewayConnection.setAuthToken(response.token);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // A token failure with an HTTP response ends the retries.
                    if (e.getCause() instanceof VolleyError && ((VolleyError) e.getCause()).networkResponse != null) {
                        throw (VolleyError) e.getCause();
                    }
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(1000);
            }
        }
    }
}
