package nl.daldevio.android.link.library.cleaner.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;

/**
 * Base of the cleaner API's requests: the cleaner's URL followed by the API version segment, so
 * subclasses append only their own path, e.g. {base}{identifier}/v1/control.
 */
public class CleanerVersionedRequest<R> extends CleanerJsonRequest<R> {

    public CleanerVersionedRequest(GatewayConnection gatewayConnection, int method, Class clazz, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, method, clazz, url, listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "v" + CURRENT_API_VERSION + "/";
    }
}
