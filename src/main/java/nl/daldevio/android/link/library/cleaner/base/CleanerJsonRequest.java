/*
 * Builds the base Volley request for the cleaner cloud API. Each request sends JSON and
 * bearer-token headers taken from the shared GatewayConnection, and targets a URL under the
 * gateway's identifier. Its retry policy fetches a new device token when the server answers 401.
 * Policy.retry writes the new token into the GatewayConnection and getHeaders reads it on the next
 * attempt, so a refresh takes effect without rebuilding the request.
 */
package nl.daldevio.android.link.library.cleaner.base;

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

public class CleanerJsonRequest<R> extends JacksonRequest<R> {

    protected GatewayConnection gatewayConnection;

    public final static int PREVIOUS_API_VERSION = 1;
    public final static int CURRENT_API_VERSION = 1;
    public final static int OLD_API_VERSION = 1;

    /**
     * 30000 ms timeout and up to 3 retries, so at most 4 attempts; with a backoff multiplier of 0
     * every attempt keeps the 30000 ms timeout. Policy reads gatewayConnection only when retry
     * runs, so creating it before the constructor assigns that field is fine.
     */
    public RetryPolicy retryPolicy = new Policy(30000, 3, 0);

    public CleanerJsonRequest(GatewayConnection gatewayConnection, int method, Class clazz, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, clazz, url, listener, errorListener);
        this.gatewayConnection = gatewayConnection;

        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        // The token is read on each call, so an attempt made after a refresh in Policy.retry sends
        // the new token.
        headers.put("Authorization", "Bearer " + gatewayConnection.getAuthToken());

        return headers;
    }

    @Override
    public String getUrl(){
        // For an identifier of abc this yields the base address followed by abc/, and subclasses
        // append their endpoint path to it.
        return getBaseUrl() + gatewayConnection.getIdentifier() + "/";
    }

    public String getBaseUrl(){
        return HostSetting.get("https://cleaner.daldevio.com/");
    }

    public class Policy extends DefaultRetryPolicy{

        public Policy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Called first so the retry count goes up and, once it passes 3, the error is thrown
            // before any token fetch is made.
            super.retry(error);

            System.out.println("Entering retryPolicy. count= " + this.getCurrentRetryCount());

            // On 401, fetch a fresh device token before the next attempt
            if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                RequestFuture<EasyOnlineTokenResponse> future = RequestFuture.newFuture();
                String username = gatewayConnection.getUsername();
                String password = gatewayConnection.getHashedPassword();
                String gatewayId = gatewayConnection.getIdentifier();
                EasyOnlineDeviceTokenRequest request = new EasyOnlineDeviceTokenRequest(username, password, gatewayId, future, future);
                // The token request runs on the secondary queue while this thread waits on the
                // future for up to 5000 ms.
                CloudConnection.getSecondaryRequestQueue().addToRequestQueue(request);
                try {
                    EasyOnlineTokenResponse response = future.get(5000, TimeUnit.MILLISECONDS);
                    gatewayConnection.setAuthToken(response.token);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();

                    // A cause with a network response means the token server replied with an
                    // error; rethrowing it ends the retries and that error is delivered. Timeouts,
                    // interruptions and errors without a response fall through, and the next
                    // attempt sends the old token.
                    if(e.getCause() instanceof VolleyError){
                        VolleyError volleyError = (VolleyError) e.getCause();
                        if(volleyError.networkResponse != null){
                            throw volleyError;
                        }
                    }
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                // Pauses one more second before the next attempt, so a retry after a 401 can add
                // about 6 s to the 30 s timeout.
                SystemClock.sleep(1000);
            }
        }
    }
}
