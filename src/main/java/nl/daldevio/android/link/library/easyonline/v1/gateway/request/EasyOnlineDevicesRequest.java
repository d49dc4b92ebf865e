package nl.daldevio.android.link.library.easyonline.v1.gateway.request;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

/**
 * GET request to devices: the account's appliances and its device-link challenge. The account is
 * sent with Basic auth over "email:passwordHashed", so this request is also the login.
 */
public class EasyOnlineDevicesRequest extends EasyOnlineJsonRequest<EasyOnlineDevicesResponse> {

    private String email;
    private String passwordHashed;

    public EasyOnlineDevicesRequest(String email, String passwordHashed,
                                    Response.Listener<EasyOnlineDevicesResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, EasyOnlineDevicesResponse.class, "devices", listener, errorListener);
        this.email = email;
        this.passwordHashed = passwordHashed;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", email, passwordHashed).getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
