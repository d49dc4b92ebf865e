/*
 * Fetches the cleaner's settings with a GET on the versioned base plus "settings" and parses them
 * as a TimeZoneResponse, in which only "timezone" is mapped to a field.
 */
package nl.daldevio.android.link.library.cleaner.timezone.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;

/**
 * Reads the cleaner's time zone from its settings endpoint, where SetTimeZoneRequest posts it.
 */
public class GetTimeZoneRequest extends CleanerVersionedRequest<TimeZoneResponse> {

    public GetTimeZoneRequest(GatewayConnection gatewayConnection, Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, TimeZoneResponse.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        // The path ends in "/v{version}/settings"; the climate TimezoneGetRequest uses the same
        // last segment on its own base.
        return super.getUrl() + "settings";
    }
}
