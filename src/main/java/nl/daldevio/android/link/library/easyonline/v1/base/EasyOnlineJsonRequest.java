package nl.daldevio.android.link.library.easyonline.v1.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.easyonline.base.BaseEasyOnlineJsonRequest;

/**
 * A request of version 1 of the cloud API: its URL starts with "v1/".
 */
public class EasyOnlineJsonRequest<R> extends BaseEasyOnlineJsonRequest<R> {

    public EasyOnlineJsonRequest(int method, Class responseClass, String urlSuffix, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, responseClass, "v1/" + (urlSuffix != null ? urlSuffix : ""), listener, errorListener);
    }
}
