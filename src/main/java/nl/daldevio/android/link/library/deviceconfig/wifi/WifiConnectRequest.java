/*
 * Posts a WifiConnection to the device and parses the reply as a plain Object. getBody serializes
 * the stored connection with the inherited Jackson mapper on each call, and getUrl appends the
 * endpoint path to the inherited base URL.
 */
package nl.daldevio.android.link.library.deviceconfig.wifi;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;

/**
 * POST request to the device's wifi/connect endpoint.
 */
public class WifiConnectRequest extends ConfigurationRequest {

    private final String TAG = WifiConnectRequest.class.getSimpleName();
    private WifiConnection connection;

    public WifiConnectRequest(WifiConnection wifiConnection, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, Object.class, "", listener, errorListener);
        this.connection = wifiConnection;
    }

    @Override
    public byte[] getBody() {
        // On a JsonProcessingException the body stays empty and the request is still sent.
        String parameters = "";
        try {

            parameters = mapper.writeValueAsString(connection);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return parameters.getBytes();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "wifi/connect";
    }
}
