package nl.daldevio.android.link.library.easyonline.v1.authentication.login.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * POST request to authentication/password/recover: starts the password recovery of the account
 * with the e-mail address. The reply body is empty; an unknown address gives 404.
 */
public class EasyOnlineRecoverPasswordRequest extends EasyOnlineJsonRequest<Object> {

    private String email;

    public EasyOnlineRecoverPasswordRequest(String email, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, Object.class, "authentication/password/recover", listener, errorListener);
        this.email = email;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString().getBytes();
    }
}
