package nl.daldevio.android.link.library.link.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;

/**
 * A hub request on the versioned API: adds the API version segment ("v13/") to the hub's base URL.
 */
public class LinkVersionedRequest<R> extends LinkJsonRequest<R> {

    public LinkVersionedRequest(GatewayConnection gatewayConnection, int method, Class clazz, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, method, clazz, requestBody, listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "v13/";
    }
}
