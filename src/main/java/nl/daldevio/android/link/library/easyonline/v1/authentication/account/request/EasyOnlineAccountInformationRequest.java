/*
 * Reads the name on a cloud account by sending its e-mail address and hashed password as Basic
 * auth to v1/authentication/account; the reply is parsed into
 * EasyOnlineAccountInformationResponse.
 */
package nl.daldevio.android.link.library.easyonline.v1.authentication.account.request;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import nl.daldevio.android.link.library.easyonline.v1.authentication.account.response.EasyOnlineAccountInformationResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * GET request to authentication/account: the account holder's name, for the account sent with
 * Basic auth.
 */
public class EasyOnlineAccountInformationRequest extends EasyOnlineJsonRequest<EasyOnlineAccountInformationResponse> {

    private String email;
    private String passwordHashed;

    public EasyOnlineAccountInformationRequest(String email, String passwordHashed,
                                               Response.Listener<EasyOnlineAccountInformationResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, EasyOnlineAccountInformationResponse.class, "authentication/account", listener, errorListener);
        this.email = email;
        this.passwordHashed = passwordHashed;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The credential is "email:passwordHashed" in Base64, so "a:b" becomes "YTpi"; NO_WRAP
        // keeps the value on one line, since the default flags add line breaks that do not belong
        // in a header.
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", email, passwordHashed).getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
