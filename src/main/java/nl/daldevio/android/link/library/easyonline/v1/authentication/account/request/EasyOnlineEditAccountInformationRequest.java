/*
 * Sets the name on a cloud account: the account goes in a Basic auth header over e-mail and hashed
 * password, the new name in a JSON body, and the stored account information comes back as
 * EasyOnlineAccountInformationResponse.
 */
package nl.daldevio.android.link.library.easyonline.v1.authentication.account.request;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import nl.daldevio.android.link.library.easyonline.v1.authentication.account.response.EasyOnlineAccountInformationResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * POST request to authentication/account that sets the account holder's name, for the account sent
 * with Basic auth. The reply is the account information as stored.
 */
public class EasyOnlineEditAccountInformationRequest extends EasyOnlineJsonRequest<EasyOnlineAccountInformationResponse> {

    private String email;
    private String passwordHashed;
    private String name;

    public EasyOnlineEditAccountInformationRequest(String email, String passwordHashed, String name,
                                                   Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, EasyOnlineAccountInformationResponse.class, "authentication/account", listener, errorListener);
        this.email = email;
        this.passwordHashed = passwordHashed;
        this.name = name;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Same header as the read request: Base64 of "email:passwordHashed" without line breaks,
        // so "a:b" gives "Basic YTpi".
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", email, passwordHashed).getBytes(), Base64.NO_WRAP));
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
            // With org.json a null name removes the key, so the body becomes {} rather than
            // carrying a null name.
            jo.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset, UTF-8 on Android, matching the JSON
        // content type.
        return jo.toString().getBytes();
    }
}
