/*
 * Version 1 cloud request that runs through the token-carrying base request for a given
 * GatewayConnection.
 */
package nl.daldevio.android.link.library.easyonline.v1.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.base.BaseEasyOnlineTokenJsonRequest;

/**
 * A version 1 request that carries the connection's bearer token (refreshed after a 401).
 */
public class EasyOnlineJsonTokenRequest<R> extends BaseEasyOnlineTokenJsonRequest<R> {

    public EasyOnlineJsonTokenRequest(GatewayConnection connection, int method, Class responseClass, String urlSuffix, Response.Listener listener, Response.ErrorListener errorListener) {
        // Prefixes the suffix with "v1/": "devices" becomes "v1/devices", and a null suffix gives
        // just "v1/".
        super(connection, method, responseClass, "v1/" + (urlSuffix != null ? urlSuffix : ""), listener, errorListener);
    }
}
