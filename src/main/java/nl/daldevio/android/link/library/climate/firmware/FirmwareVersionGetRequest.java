/*
 * Fetches the climate device's firmware version with a GET on ClimateJsonRequest's URL plus
 * "firmware". FanVersion ignores unknown properties, so fields beyond "version" in the reply do
 * not stop parsing.
 */
package nl.daldevio.android.link.library.climate.firmware;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.device.version.FanVersion;

/**
 * Reads the climate device's firmware version.
 */
public class FirmwareVersionGetRequest extends ClimateJsonRequest<FanVersion> {

    public FirmwareVersionGetRequest(GatewayConnection gatewayConnection, Response.Listener<FanVersion> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, FanVersion.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "firmware";
    }
}
