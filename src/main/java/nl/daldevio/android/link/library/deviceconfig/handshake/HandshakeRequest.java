/*
 * Issues a GET on the device configuration base URL, with an empty suffix, and maps the reply to
 * Handshake. Headers, body and URL all come unchanged from ConfigurationRequest.
 */
package nl.daldevio.android.link.library.deviceconfig.handshake;

import com.android.volley.Response;

import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;

/**
 * GET request on the device configuration base URL.
 */
public class HandshakeRequest extends ConfigurationRequest<Handshake> {

    private final String TAG = HandshakeRequest.class.getSimpleName();

    public HandshakeRequest(Response.Listener<Handshake> listener, Response.ErrorListener errorListener) {
        super(Method.GET, Handshake.class, "", listener, errorListener);
    }
}
