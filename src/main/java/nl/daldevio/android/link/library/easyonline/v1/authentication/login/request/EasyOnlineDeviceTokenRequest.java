/*
 * Gets a bearer token for one appliance of an account: the account goes in a Basic auth header,
 * the appliance identifier in a JSON body posted to v1/authentication/token, and the reply is read
 * into EasyOnlineTokenResponse.
 */
package nl.daldevio.android.link.library.easyonline.v1.authentication.login.request;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * POST request to authentication/token: the account's e-mail and hashed password (Basic auth)
 * and the identifier of one of its appliances give a bearer token for that appliance.
 */
public class EasyOnlineDeviceTokenRequest extends EasyOnlineJsonRequest<EasyOnlineTokenResponse> {

    private String username;
    private String hashedPassword;
    /**
     * Identifier of the appliance the token is for, as listed in the account's devices reply.
     */
    private String identifier;

    public EasyOnlineDeviceTokenRequest(String username, String hashedPassword, String identifier,
                                        Response.Listener<EasyOnlineTokenResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, EasyOnlineTokenResponse.class, "authentication/token", listener, errorListener);
        this.username = username;
        this.hashedPassword = hashedPassword;
        this.identifier = identifier;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Base64 of "username:hashedPassword" with NO_WRAP, so the header stays on one line; for
        // "a:b" the header is "Basic YTpi".
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", username, hashedPassword).getBytes(), Base64.NO_WRAP));
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // A null identifier removes the key in org.json, leaving the body as {}.
            jo.put("identifier", identifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encoded in the platform default charset, UTF-8 on Android.
        return jo.toString().getBytes();
    }
}
