/*
 * Creates a cloud account by posting its details as one JSON object to v1/authentication/signup;
 * the reply, EasyOnlineSignupResponse, holds the hashed password that later account calls send.
 */
package nl.daldevio.android.link.library.easyonline.v1.authentication.signup.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import nl.daldevio.android.link.library.easyonline.v1.authentication.signup.response.EasyOnlineSignupResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;

/**
 * POST request to authentication/signup: creates an account and gets its credential back. An
 * e-mail address that already has an account gives 409.
 */
public class EasyOnlineSignupRequest extends EasyOnlineJsonRequest<EasyOnlineSignupResponse> {

    private String name;
    private String email;
    private String country;
    private String language;
    private String source;
    /**
     * Sent as a JSON boolean, not as text.
     */
    private boolean newsletter;

    public EasyOnlineSignupRequest(String name, String email, String country, String language, String source, boolean newsletter,
                                   Response.Listener<EasyOnlineSignupResponse> listener, Response.ErrorListener errorListener) {
        // The account does not exist yet, so unlike the other account requests this class adds no
        // Basic auth header.
        super(Method.POST, EasyOnlineSignupResponse.class, "authentication/signup", listener, errorListener);
        this.name = name;
        this.email = email;
        this.country = country;
        this.language = language;
        this.source = source;
        this.newsletter = newsletter;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        // Keys follow the server's field names; a null String value drops its key from the object
        // in org.json, while newsletter is always present.
        try {
            jo.put("name", name);
            jo.put("email", email);
            jo.put("country", country);
            jo.put("language", language);
            jo.put("source", source);
            jo.put("newsletter", newsletter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Bytes in the platform default charset, UTF-8 on Android, to match the application/json
        // content type.
        return jo.toString().getBytes();
    }
}
