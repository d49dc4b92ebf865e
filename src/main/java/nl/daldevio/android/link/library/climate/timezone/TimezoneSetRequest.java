/*
 * POSTs a time zone to the climate device's settings path, building the body with org.json instead
 * of the inherited mapper. The reply is parsed with the cleaner library's TimeZoneResponse, which
 * maps the same "timezone" field that DeviceSettings reads.
 */
package nl.daldevio.android.link.library.climate.timezone;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the climate device's time zone to its settings.
 */
public class TimezoneSetRequest extends ClimateJsonRequest<TimeZoneResponse> {

    private DateTimeZone timeZone;

    public TimezoneSetRequest(GatewayConnection gatewayConnection, DateTimeZone timeZone, Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, TimeZoneResponse.class, "", listener, errorListener);
        this.timeZone = timeZone;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "settings";
    }

    @Override
    public byte[] getBody() {
        // Body is {"timezone": id} using the Joda zone ID, e.g. "Europe/Amsterdam".
        JSONObject jsonObject = new JSONObject();
        try {
            // getID needs a non-null zone; a null one would throw a NullPointerException here,
            // when the queue asks for the body.
            jsonObject.put("timezone", timeZone.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes();
    }
}
