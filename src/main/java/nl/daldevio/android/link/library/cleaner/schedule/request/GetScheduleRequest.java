/*
 * Fetches the week schedule with a GET on the cleaner's versioned base plus "schedule" and parses
 * the reply as an array of CleanerScheduleItem.
 */
package nl.daldevio.android.link.library.cleaner.schedule.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

/**
 * Reads the cleaner's weekly schedule, one item a day; SetDayScheduleRequest sets one day.
 */
public class GetScheduleRequest extends CleanerVersionedRequest<CleanerScheduleItem[]> {

    public GetScheduleRequest(GatewayConnection gatewayConnection, Response.Listener<CleanerScheduleItem[]> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, CleanerScheduleItem[].class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        // Because the base ends in "v{version}/", the full path ends in "/v{version}/schedule",
        // with no trailing slash.
        return super.getUrl() + "schedule";
    }
}
