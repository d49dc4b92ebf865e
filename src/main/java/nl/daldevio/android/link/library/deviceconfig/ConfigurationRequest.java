package nl.daldevio.android.link.library.deviceconfig;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.base.request.JacksonRequest;

/**
 * Base of every request to the cleaner's own set-up interface, which it serves on its set-up
 * hotspot: the device's base URL followed by the request's URL suffix.
 */
public class ConfigurationRequest<T> extends JacksonRequest<T> {

    public static final String BASE_URL = "http://192.168.4.1/";

    private final String urlSuffix;

    public ConfigurationRequest(int method, Class clazz, String urlSuffix, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, clazz, null, listener, errorListener);
        this.urlSuffix = urlSuffix;
    }

    @Override
    public String getUrl() {
        return HostSetting.get(BASE_URL) + urlSuffix;
    }
}
