/*
 * Links an appliance to an account by proving a device challenge instead of sending a device
 * password, and expects an AuthGatewayTokenModel. The account is authenticated with HTTP Basic
 * credentials. The type, MAC address, challenge and its response are posted as JSON to the same
 * appliance/link path as the password variant. The constructor fixes the retry policy and stores
 * the inputs, which the header, body and URL overrides read on demand.
 */
package nl.daldevio.android.link.library.easyonline.v1.appliance;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTokenModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request to appliance/link, sending a challenge and its response.
 */
public class EasyOnlineLinkApplianceWithChallengeRequest extends EasyOnlineJsonRequest<AuthGatewayTokenModel> {

    private static final String TAG = EasyOnlineLinkApplianceWithChallengeRequest.class.getSimpleName();

    private String macAddress;
    private String email;
    private String passwordHashed;
    private String challenge;
    private String challengeResponse;
    private AuthGatewayTypeEnum applianceType;

    public EasyOnlineLinkApplianceWithChallengeRequest(String email,
                                          String passwordHashed,
                                          String macAddress,
                                          String challenge,
                                          String challengeResponse,
                                          AuthGatewayTypeEnum applianceType,
                                          Response.Listener<AuthGatewayTokenModel> listener,
                                          Response.ErrorListener errorListener)
    {
        super(Method.POST, AuthGatewayTokenModel.class, null, listener, errorListener);
        // Same schedule as the password variant: each retry adds 1.2 × the current timeout (10000,
        // 22000, 48400 ms), and the request fails after the sixth attempt.
        setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(10), 5, 1.2f));

        this.email = email;
        this.passwordHashed = passwordHashed;
        this.macAddress = macAddress;
        this.challenge = challenge;
        this.challengeResponse = challengeResponse;
        this.applianceType = applianceType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The Basic header depends only on the account email and hashed password; the challenge
        // fields go in the body.
        String basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", email, passwordHashed).getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", basicAuth);

        return headers;
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // getType() makes a non-null applianceType a precondition; a NullPointerException here
            // escapes getBody uncaught.
            jo.put("type", applianceType.getType());
            jo.put("mac_address", macAddress);
            // The challenge and its response are sent side by side, and no device password is
            // included. A null value removes its key from the body.
            jo.put("challenge", challenge);
            jo.put("response", challengeResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString().getBytes();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "appliance/link";
    }
}
