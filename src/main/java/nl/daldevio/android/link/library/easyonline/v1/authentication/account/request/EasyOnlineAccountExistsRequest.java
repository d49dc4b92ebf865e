package nl.daldevio.android.link.library.easyonline.v1.authentication.account.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * POST request to authentication/account/exists: answers 2xx with an empty body when an account
 * has the e-mail address, and 404 when none has.
 */
public class EasyOnlineAccountExistsRequest extends EasyOnlineJsonRequest<Object> {

    private String email;

    public EasyOnlineAccountExistsRequest(String email, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, Object.class, "authentication/account/exists", listener, errorListener);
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
