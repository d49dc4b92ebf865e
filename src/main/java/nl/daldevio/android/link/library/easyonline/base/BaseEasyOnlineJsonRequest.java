package nl.daldevio.android.link.library.easyonline.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.base.request.JacksonRequest;

/**
 * Base of every cloud account and appliance request: the cloud's base URL followed by the
 * request's URL suffix (none when the suffix is null).
 */
public class BaseEasyOnlineJsonRequest<R> extends JacksonRequest<R> {

    public static final String BASE_URL = "https://easyonline.daldevio.com/";

    private final String urlSuffix;

    public BaseEasyOnlineJsonRequest(int method, Class responseClass, String urlSuffix, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, responseClass, null, listener, errorListener);
        this.urlSuffix = urlSuffix;
    }

    @Override
    public String getUrl() {
        return HostSetting.get(BASE_URL) + (urlSuffix != null ? urlSuffix : "");
    }
}
