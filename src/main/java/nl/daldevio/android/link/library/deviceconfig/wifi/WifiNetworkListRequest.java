/*
 * Asks the cleaner for the Wi-Fi networks it sees, parsed into a WifiNetwork array.
 */
package nl.daldevio.android.link.library.deviceconfig.wifi;

import com.android.volley.Response;

import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;

/**
 * GET request to the device's wifi/networks endpoint: the networks the cleaner sees.
 */
public class WifiNetworkListRequest extends ConfigurationRequest<WifiNetwork[]> {

    private final String TAG = WifiNetworkListRequest.class.getSimpleName();

    public WifiNetworkListRequest(Response.Listener<WifiNetwork[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, WifiNetwork[].class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        // The path is joined to the superclass URL as it stands; no slash is added here.
        return super.getUrl() + "wifi/networks";
    }
}
