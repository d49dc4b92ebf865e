/*
 * Asks the cloud to link an appliance to an account, and expects an AuthGatewayTokenModel back.
 * The account is authenticated with HTTP Basic credentials, and the device password, type and MAC
 * address are sent as JSON. The constructor fixes a retry policy and stores all inputs.
 * getHeaders, getBody and getUrl each build their part from those fields whenever Volley asks.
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
 * POST request to appliance/link.
 */
public class EasyOnlineLinkApplianceRequest extends EasyOnlineJsonRequest<AuthGatewayTokenModel> {

    private static final String TAG = EasyOnlineLinkApplianceRequest.class.getSimpleName();

    private String macAddress;
    private String email;
    private String passwordHashed;
    private String devicePassword;
    private AuthGatewayTypeEnum applianceType;

    public EasyOnlineLinkApplianceRequest(String email,
                                          String passwordHashed,
                                          String macAddress,
                                          String devicePassword,
                                          AuthGatewayTypeEnum applianceType,
                                          Response.Listener<AuthGatewayTokenModel> listener,
                                          Response.ErrorListener errorListener)
    {
        super(Method.POST, AuthGatewayTokenModel.class, null, listener, errorListener);
        // 10000 ms initial timeout and 5 retries. Each retry adds 1.2 × the current timeout, so
        // the timeouts run 10000, 22000, 48400 ms and onward, for up to 6 attempts.
        setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(10), 5, 1.2f));

        this.email = email;
        this.passwordHashed = passwordHashed;
        this.macAddress = macAddress;
        this.devicePassword = devicePassword;
        this.applianceType = applianceType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The credentials are "email:passwordHashed" in Base64, encoded with NO_WRAP so that no
        // line break ends up in the header value.
        String basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", email, passwordHashed).getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", basicAuth);

        return headers;
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // A null devicePassword or macAddress makes JSONObject.put remove that key rather than
            // write null.
            jo.put("password", devicePassword);
            // applianceType must be non-null, because a NullPointerException from getType() is not
            // caught by the JSONException handler and escapes getBody.
            jo.put("type", applianceType.getType());
            jo.put("mac_address", macAddress);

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
