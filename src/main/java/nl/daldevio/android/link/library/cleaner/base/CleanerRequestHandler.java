/*
 * Each public method pairs one cleaner operation with one request class and routes it through add,
 * so the queue lookup lives in one place. Read methods (status, schedule, timer, version, time
 * zone) take only the connection and the listeners; write methods also take the value to send.
 * Several come in pairs over one resource: getCleanerTimer and setCleanerTimer, getCleanerTimezone
 * and setCleanerTimezone, and getCleanerSchedule and setCleanerScheduleItem, the last of which
 * sets a single day of the week that the first returns.
 */
package nl.daldevio.android.link.library.cleaner.base;

import com.android.volley.Request;
import com.android.volley.Response;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.config.sound.CleanerSetSoundModeRequest;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.activity.CleanerActivityRequest;
import nl.daldevio.android.link.library.cleaner.control.move.CleanerMoveRequest;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;
import nl.daldevio.android.link.library.cleaner.control.program.CleanerProgramRequest;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.schedule.request.GetScheduleRequest;
import nl.daldevio.android.link.library.cleaner.schedule.request.SetDayScheduleRequest;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.request.GetCleanerStatusRequest;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;
import nl.daldevio.android.link.library.cleaner.timer.request.GetTimerRequest;
import nl.daldevio.android.link.library.cleaner.timer.request.SetTimerRequest;
import nl.daldevio.android.link.library.cleaner.timezone.request.GetTimeZoneRequest;
import nl.daldevio.android.link.library.cleaner.timezone.request.SetTimeZoneRequest;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;
import nl.daldevio.android.link.library.cleaner.version.request.GetVersionRequest;

import org.joda.time.DateTimeZone;

/**
 * Static entry points for the cleaner API. Each builds one request for the connection's cleaner
 * and puts it on the main queue; the outcome reaches the caller only through the listeners.
 */
public class CleanerRequestHandler {

    /**
     * Every entry point ends here, and the request object is not returned, so a caller holds no
     * handle to it after the call.
     */
    private static void add(Request<?> request) {
        // Read on every call, so a queue installed after this class was loaded is used.
        CloudConnection.getRequestQueue().addToRequestQueue(request);
    }

    /**
     * Reads the cleaner's state from its versioned status path. The listener receives a
     * CleanerModel whose status, program and sound come back as their Unknown constants when the
     * reported value is not known.
     */
    public static void getCleaner(GatewayConnection gatewayConnection, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        add(new GetCleanerStatusRequest(gatewayConnection, listener, errorListener));
    }

    /**
     * Reads the whole week in one reply, as an array with one CleanerScheduleItem per day.
     */
    public static void getCleanerSchedule(GatewayConnection gatewayConnection, Response.Listener<CleanerScheduleItem[]> listener, Response.ErrorListener errorListener) {
        add(new GetScheduleRequest(gatewayConnection, listener, errorListener));
    }

    /**
     * Reads the start timer, the same resource that setCleanerTimer writes.
     */
    public static void getCleanerTimer(GatewayConnection gatewayConnection, Response.Listener<TimerModel> listener, Response.ErrorListener errorListener) {
        add(new GetTimerRequest(gatewayConnection, listener, errorListener));
    }

    /**
     * Reads the firmware version; the listener receives a VersionInfo whose getVersion holds the
     * reported text.
     */
    public static void getCleanerVersion(GatewayConnection gatewayConnection, Response.Listener<VersionInfo> listener, Response.ErrorListener errorListener) {
        add(new GetVersionRequest(gatewayConnection, listener, errorListener));
    }

    /**
     * Reads the time zone from the cleaner's settings path; the listener receives a
     * TimeZoneResponse holding a Joda DateTimeZone.
     */
    public static void getCleanerTimezone(GatewayConnection gatewayConnection, Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener) {
        add(new GetTimeZoneRequest(gatewayConnection, listener, errorListener));
    }

    /**
     * Sends a new time zone. The DateTimeZone is handed to SetTimeZoneRequest unchanged, and the
     * reply is typed TimeZoneResponse, like the read above.
     */
    public static void setCleanerTimezone(GatewayConnection gatewayConnection, DateTimeZone timeZone, Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener) {
        add(new SetTimeZoneRequest(gatewayConnection, timeZone, listener, errorListener));
    }

    /**
     * Changes the sound mode; the reply is parsed as a CleanerModel, the same type that a status
     * read gives.
     */
    public static void setCleanerSoundMode(GatewayConnection gatewayConnection, SoundModeEnum soundMode, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        add(new CleanerSetSoundModeRequest(gatewayConnection, soundMode, listener, errorListener));
    }

    /**
     * Tells the cleaner which activity to take up; the reply is parsed as a CleanerModel.
     */
    public static void setCleanerActivity(GatewayConnection gatewayConnection, ActivityEnum activity, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        add(new CleanerActivityRequest(gatewayConnection, activity, listener, errorListener));
    }

    /**
     * The reply is not typed: callers only wait for it or for the error.
     */
    public static void moveCleaner(GatewayConnection gatewayConnection, MoveEnum move, Response.Listener listener, Response.ErrorListener errorListener) {
        add(new CleanerMoveRequest(gatewayConnection, move, listener, errorListener));
    }

    /**
     * Picks the cleaning program. Like moveCleaner, its listener is raw, and
     * ProgramEnum.validValues() lists the programs a user can choose.
     */
    public static void setCleanerProgram(GatewayConnection gatewayConnection, ProgramEnum program, Response.Listener listener, Response.ErrorListener errorListener) {
        add(new CleanerProgramRequest(gatewayConnection, program, listener, errorListener));
    }

    /**
     * Sets one day of the week, so changing several days takes one call per item. The listener
     * receives a single CleanerScheduleItem.
     */
    public static void setCleanerScheduleItem(GatewayConnection gatewayConnection, CleanerScheduleItem item, Response.Listener<CleanerScheduleItem> listener, Response.ErrorListener errorListener) {
        add(new SetDayScheduleRequest(gatewayConnection, item, listener, errorListener));
    }

    /**
     * Writes the start timer that getCleanerTimer reads; the listener receives a TimerModel.
     */
    public static void setCleanerTimer(GatewayConnection gatewayConnection, TimerModel timer, Response.Listener<TimerModel> listener, Response.ErrorListener errorListener) {
        add(new SetTimerRequest(gatewayConnection, timer, listener, errorListener));
    }
}
