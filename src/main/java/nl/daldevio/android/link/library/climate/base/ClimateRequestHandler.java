/*
 * Static entry points for the climate cloud API. Each method builds the matching request from the
 * caller's GatewayConnection and arguments and adds it to one shared request queue. Results and
 * failures come back only through the listener and error listener passed in, never as return
 * values. Timezone changes go through the climate TimezoneSetRequest but report with the cleaner's
 * TimeZoneResponse type.
 */
package nl.daldevio.android.link.library.climate.base;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.CloudRequestQueue;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.climate.device.DeviceSettings;
import nl.daldevio.android.link.library.climate.device.version.FanVersion;
import nl.daldevio.android.link.library.climate.firmware.FirmwareVersionGetRequest;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;
import nl.daldevio.android.link.library.climate.schedule.requests.ScheduleTaskCreateRequest;
import nl.daldevio.android.link.library.climate.schedule.requests.ScheduleTaskDeleteRequest;
import nl.daldevio.android.link.library.climate.schedule.requests.ScheduleTaskEditRequest;
import nl.daldevio.android.link.library.climate.schedule.requests.ScheduleTaskListGetRequest;
import nl.daldevio.android.link.library.climate.timezone.TimezoneGetRequest;
import nl.daldevio.android.link.library.climate.timezone.TimezoneSetRequest;

import org.joda.time.DateTimeZone;

public class ClimateRequestHandler {
    /**
     * Taken from CloudConnection once, when the class is first initialized, and reused by every
     * method below.
     */
    private static CloudRequestQueue queue = CloudConnection.getRequestQueue();
    private static CloudRequestQueue alwaysRetryQueue = CloudConnection.getThirdRequestQueue();

    /**
     * The listener receives every schedule task of the device at once, as an array.
     */
    public static void getScheduleTaskList(GatewayConnection gatewayConnection, Response.Listener<ScheduleTaskModel[]> listener, Response.ErrorListener errorListener) {
        ScheduleTaskListGetRequest scheduleTaskListGetRequest = new ScheduleTaskListGetRequest(gatewayConnection, listener, errorListener);
        queue.addToRequestQueue(scheduleTaskListGetRequest);
    }

    /**
     * Sends the changed task model to the device, and the listener gets the task as the server
     * returns it.
     */
    public static void editScheduleTask(GatewayConnection gatewayConnection, ScheduleTaskModel taskModel, Response.Listener<ScheduleTaskModel> listener, Response.ErrorListener errorListener) {
        ScheduleTaskEditRequest editRequest = new ScheduleTaskEditRequest(gatewayConnection, taskModel, listener, errorListener);
        queue.addToRequestQueue(editRequest);
    }

    /**
     * Builds the create call from a full task model rather than an ID, and the listener gets the
     * created task back.
     */
    public static void createScheduleTask(GatewayConnection gatewayConnection, ScheduleTaskModel taskModel, Response.Listener<ScheduleTaskModel> listener, Response.ErrorListener errorListener) {
        ScheduleTaskCreateRequest createRequest = new ScheduleTaskCreateRequest(gatewayConnection, taskModel, listener, errorListener);
        queue.addToRequestQueue(createRequest);
    }

    /**
     * The task is named only by its ID, and the listener is raw, so its response type is whatever
     * the delete request produces.
     */
    public static void deleteScheduleTask(GatewayConnection gatewayConnection, String taskId, Response.Listener listener, Response.ErrorListener errorListener) {
        ScheduleTaskDeleteRequest deleteRequest = new ScheduleTaskDeleteRequest(gatewayConnection, taskId, listener, errorListener);
        queue.addToRequestQueue(deleteRequest);
    }

    /**
     * The listener receives the device's firmware details as a FanVersion.
     */
    public static void getFirmwareVersion(GatewayConnection gatewayConnection, Response.Listener<FanVersion> listener, Response.ErrorListener errorListener) {
        FirmwareVersionGetRequest versionGetRequest = new FirmwareVersionGetRequest(gatewayConnection, listener, errorListener);
        queue.addToRequestQueue(versionGetRequest);
    }

    /**
     * The reply comes back as the device's DeviceSettings, not a bare zone.
     */
    public static void getTimezoneSettings(GatewayConnection gatewayConnection, Response.Listener<DeviceSettings> listener,
                                           Response.ErrorListener errorListener) {
        TimezoneGetRequest timezoneGetRequest = new TimezoneGetRequest(gatewayConnection, listener, errorListener);
        queue.addToRequestQueue(timezoneGetRequest);
    }

    /**
     * The chosen Joda zone goes to the device, and the listener gets the reply as a
     * TimeZoneResponse.
     */
    public static void setTimezoneSettings(GatewayConnection gatewayConnection, DateTimeZone timeZone,
                                           Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener){
        TimezoneSetRequest setTimezoneRequest = new TimezoneSetRequest(gatewayConnection, timeZone, listener, errorListener);
        queue.addToRequestQueue(setTimezoneRequest);
    }
}
