/*
 * Reads the climate device's settings with a GET on its base plus "settings". DeviceSettings maps
 * only "timezone" and ignores unknown properties, so other settings in the reply do not stop
 * parsing.
 */
package nl.daldevio.android.link.library.climate.timezone;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.device.DeviceSettings;

/**
 * Reads the climate device's settings, its time zone among them.
 */
public class TimezoneGetRequest extends ClimateJsonRequest<DeviceSettings> {

    public TimezoneGetRequest(GatewayConnection gatewayConnection, Response.Listener<DeviceSettings> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, DeviceSettings.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "settings";
    }
}
