/*
 * Calls CleanerRequestHandler's static requests against a StandInCloud instance and reads their
 * results through Volley RequestFutures. setUp installs the app's two request queues in
 * CloudConnection, starts the cloud with one account and one cleaner, and builds a
 * GatewayConnection with a freshly issued token; tearDown stops the cloud. Each request uses the
 * same future as listener and error listener, and await idles the main looper until the reply
 * arrives. The tests cover status and faults, commands, schedule, timer, time zone, sound,
 * version, getting and refusing tokens, and how the model classes parse, compare and sort.
 */
package nl.daldevio.android.link.library.cleaner.base;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.cleaner.schedule.ScheduleUtil;
import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.base.request.AppRequestQueue;
import nl.daldevio.android.link.library.base.request.JacksonRequest;
import nl.daldevio.android.link.library.base.request.SecondaryRequestQueue;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CleanerRequestHandlerTest {

    private StandInCloud cloud;
    private StandInCloud.Appliance appliance;
    /**
     * Shared by every request within a test; the token tests clear its token or change its hash,
     * then read back what the handler left in it.
     */
    private GatewayConnection connection;

    @Before
    public void setUp() throws Exception {
        // CloudConnection holds the queues the handler's requests are sent through, so both are
        // installed before the first request is made.
        CloudConnection.setRequestQueue(AppRequestQueue.getInstance(RuntimeEnvironment.getApplication()));
        CloudConnection.setSecondaryRequestQueue(SecondaryRequestQueue.getInstance(RuntimeEnvironment.getApplication()));
        cloud = new StandInCloud().start();
        cloud.addAccount("ann@example.com", "hash", "Ann");
        appliance = cloud.addAppliance("ann@example.com", "AA:BB:CC:DD:EE:FF", "Robo", "cleaner");
        // The token is issued by the cloud itself, so requests start out authenticated; only the
        // tests that clear it go down the token-fetching path.
        connection = new GatewayConnection("ann@example.com", "hash", appliance.identifier, appliance.endpoint,
                cloud.issueToken(appliance.identifier));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Waits for the reply while Volley delivers on the main looper. */
    private static <T> T await(RequestFuture<T> future) throws Exception {
        // The 15 s deadline bounds the loop; if the future is still pending after it, get with a
        // zero timeout throws a TimeoutException and the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            // Volley posts its callbacks to the main looper, which does not run on its own here;
            // idling it lets the future complete.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed request surfaces here as an ExecutionException that wraps the VolleyError.
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    private CleanerModel read() throws Exception {
        RequestFuture<CleanerModel> future = RequestFuture.newFuture();
        CleanerRequestHandler.getCleaner(connection, future, future);
        return await(future);
    }

    /**
     * Returns the HTTP status of an error reply; if the request succeeds, fail throws instead, so
     * the return 0 after it is never reached.
     */
    private static int statusCodeOf(RequestFuture<?> future) throws Exception {
        try {
            await(future);
        } catch (ExecutionException e) {
            return ((VolleyError) e.getCause()).networkResponse.statusCode;
        }
        fail("no error");
        return 0;
    }

    @Test
    public void readsTheCleanersStatusAndItsFaults() throws Exception {
        CleanerModel model = read();
        assertEquals(CleanerStatusEnum.Standby, model.getCleanerStatus());
        assertTrue(model.getBatteryPercentage() > 0);
        assertEquals(ProgramEnum.Auto, model.getProgram());
        assertNotNull(model.getSoundSetting());
        assertNotNull(model.getUvLightMode());
        assertTrue(model.getFaults().isEmpty());

        // malfunction sets the faults on the appliance directly in the cloud; the next read must
        // return them in the same order.
        CleanerApi.malfunction(appliance, "DustBinFull", "LeftBrush");
        model = read();
        assertEquals(CleanerStatusEnum.Malfunction, model.getCleanerStatus());
        assertEquals(Arrays.asList(FaultTypeEnum.DustBinFull, FaultTypeEnum.LeftBrush), model.getFaults());
    }

    @Test
    public void startStopDockAndProgramShowInTheNextRead() throws Exception {
        RequestFuture<CleanerModel> start = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerActivity(connection, ActivityEnum.StartCleaning, start, start);
        // setCleanerActivity replies with the updated model, and a fresh read agrees with that
        // reply.
        assertEquals(CleanerStatusEnum.Working, await(start).getCleanerStatus());
        assertEquals(CleanerStatusEnum.Working, read().getCleanerStatus());

        RequestFuture<Object> stop = RequestFuture.newFuture();
        // A Stop move takes the cleaner from Working back to Standby.
        CleanerRequestHandler.moveCleaner(connection, MoveEnum.Stop, stop, stop);
        await(stop);
        assertEquals(CleanerStatusEnum.Standby, read().getCleanerStatus());

        RequestFuture<CleanerModel> dock = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerActivity(connection, ActivityEnum.Charge, dock, dock);
        await(dock);
        // After Charge, a read reports the status as Docking.
        assertEquals(CleanerStatusEnum.Docking, read().getCleanerStatus());

        RequestFuture<Object> program = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerProgram(connection, ProgramEnum.Edge, program, program);
        await(program);
        CleanerModel model = read();
        // Choosing a program also sets the cleaner working, as the status in the same read shows.
        assertEquals(ProgramEnum.Edge, model.getProgram());
        assertEquals(CleanerStatusEnum.Working, model.getCleanerStatus());
    }

    @Test
    public void aDayOfTheScheduleAndTheTimerAreSetAndReadBack() throws Exception {
        RequestFuture<CleanerScheduleItem[]> before = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerSchedule(connection, before, before);
        // Index 2 holds Wednesday because the list starts on Monday; the copy constructor gives an
        // item that can be changed without touching the fetched array.
        CleanerScheduleItem wednesday = new CleanerScheduleItem(await(before)[2]);
        assertEquals(CleanerDayEnum.Wednesday, wednesday.getDay());
        wednesday.setActive(true);
        wednesday.setStartTime(new LocalTime(14, 30));

        RequestFuture<CleanerScheduleItem> set = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerScheduleItem(connection, wednesday, set, set);
        // Setting an item replies with the item as stored, equal to the one that was sent.
        assertEquals(wednesday, await(set));
        RequestFuture<CleanerScheduleItem[]> after = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerSchedule(connection, after, after);
        CleanerScheduleItem[] schedule = await(after);
        assertEquals(7, schedule.length);
        assertEquals(wednesday, schedule[2]);
        // Thursday, the day after the changed one, is still inactive in the schedule read back.
        assertFalse(schedule[3].isActive());
        // Today's English day name in lower case is compared with the item's day value; on a
        // Wednesday, for example, both read "wednesday", which shows getScheduleItemForCurrentDay
        // picked the current weekday.
        String today = DateTime.now().dayOfWeek().getAsText(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
        assertEquals(today, ScheduleUtil.getScheduleItemForCurrentDay(schedule).getDay().getValue());

        TimerModel timer = new TimerModel();
        timer.setActive(true);
        timer.setDelayInMinutes(30);
        RequestFuture<TimerModel> setTimer = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerTimer(connection, timer, setTimer, setTimer);
        await(setTimer);
        RequestFuture<TimerModel> readTimer = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerTimer(connection, readTimer, readTimer);
        TimerModel read = await(readTimer);
        assertTrue(read.isActive());
        assertEquals(30, read.getDelayInMinutes());
        long fromNow = read.getExecuteTime().getMillis() - DateTime.now().getMillis();
        // The execute time must fall within (29 min, 30 min] of now, that is between 1,740,000 and
        // 1,800,000 ms: the 30-minute delay was counted from when the cloud handled the request, a
        // moment before this line ran.
        assertTrue(fromNow > 29 * 60000 && fromNow <= 30 * 60000);

        RequestFuture<TimerModel> off = RequestFuture.newFuture();
        // Sending a freshly constructed TimerModel switches the timer off, as the inactive reply
        // shows.
        CleanerRequestHandler.setCleanerTimer(connection, new TimerModel(), off, off);
        assertFalse(await(off).isActive());
    }

    @Test
    public void timeZoneSoundModeAndVersionAreReadAndSet() throws Exception {
        DateTimeZone amsterdam = DateTimeZone.forID("Europe/Amsterdam");
        RequestFuture<TimeZoneResponse> set = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerTimezone(connection, amsterdam, set, set);
        // The zone that was set is echoed in the reply and returned again by a later get.
        assertEquals(amsterdam, await(set).getTimeZone());
        RequestFuture<TimeZoneResponse> zone = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerTimezone(connection, zone, zone);
        assertEquals(amsterdam, await(zone).getTimeZone());

        RequestFuture<CleanerModel> sound = RequestFuture.newFuture();
        // The reply to the sound setting is a full CleanerModel, and the setting also appears in
        // the next read.
        CleanerRequestHandler.setCleanerSoundMode(connection, SoundModeEnum.English, sound, sound);
        assertEquals(SoundModeEnum.English, await(sound).getSoundSetting());
        assertEquals(SoundModeEnum.English, read().getSoundSetting());

        RequestFuture<VersionInfo> version = RequestFuture.newFuture();
        CleanerRequestHandler.getCleanerVersion(connection, version, version);
        assertNotNull(await(version).getVersion());
    }

    @Test
    public void theFirstCallWithoutATokenGetsOneThroughTheRetryPolicy() throws Exception {
        // With the token cleared, the read still succeeds by obtaining a token through the retry
        // policy; afterwards the connection holds a token that the cloud maps to this appliance.
        connection.setAuthToken(null);
        assertEquals(CleanerStatusEnum.Standby, read().getCleanerStatus());
        assertNotNull(connection.getAuthToken());
        assertEquals(appliance.identifier, cloud.tokens.get(connection.getAuthToken()));
    }

    @Test
    public void aCleanerWhoseTokenIsRefusedDeliversTheAuthError() throws Exception {
        connection.setAuthToken(null);
        // With a wrong hash no token can be obtained, so the read ends in a 401 and the connection
        // is left without a token.
        connection.setHashedPassword("wrong");
        RequestFuture<CleanerModel> future = RequestFuture.newFuture();
        CleanerRequestHandler.getCleaner(connection, future, future);
        assertEquals(401, statusCodeOf(future));
        assertEquals(null, connection.getAuthToken());
    }

    @Test
    public void unknownValuesReadAsUnknownAndOnlyKnownProgramsCanBePicked() throws Exception {
        // Values the enums do not know are mapped to their Unknown constant instead of making the
        // parse fail.
        CleanerModel model = JacksonRequest.mapper.readValue(
                "{\"status\":\"Exploded\",\"program\":\"turbo\",\"sound\":\"opera\"}", CleanerModel.class);
        assertEquals(CleanerStatusEnum.Unknown, model.getCleanerStatus());
        assertEquals(ProgramEnum.Unknown, model.getProgram());
        assertEquals(SoundModeEnum.Unknown, model.getSoundSetting());
        // validValues leaves out Unknown and is exactly one shorter than values(), so Unknown is
        // the only constant it leaves out.
        assertFalse(ProgramEnum.validValues().contains(ProgramEnum.Unknown));
        assertEquals(ProgramEnum.values().length - 1, ProgramEnum.validValues().size());
    }

    @Test
    public void aScheduleItemEqualsItsCopyUntilDayActiveOrTimeChanges() throws Exception {
        CleanerScheduleItem item = JacksonRequest.mapper.readValue(
                "{\"day\":\"friday\",\"startTime\":\"07:15\",\"active\":false}", CleanerScheduleItem.class);
        assertEquals(CleanerDayEnum.Friday, item.getDay());
        // The copy is equal to the original; the changes below alter one field at a time, showing
        // that the active flag, the start time and the day each take part in equals.
        CleanerScheduleItem copy = new CleanerScheduleItem(item);
        assertEquals(item, copy);
        copy.setActive(true);
        assertNotEquals(item, copy);
        copy = new CleanerScheduleItem(item);
        // withMinuteOfHour(16) moves 07:15 to 07:16, and a one-minute change is enough to break
        // equality.
        copy.setStartTime(item.getStartTime().withMinuteOfHour(16));
        assertNotEquals(item, copy);
        CleanerScheduleItem otherDay = JacksonRequest.mapper.readValue(
                "{\"day\":\"monday\",\"startTime\":\"07:15\",\"active\":false}", CleanerScheduleItem.class);
        assertNotEquals(item, otherDay);
    }

    @Test
    public void timersSortTheLatestFirstAndThoseWithoutATimeLast() {
        // none is given no execute time at all.
        TimerModel early = new TimerModel(), late = new TimerModel(), none = new TimerModel();
        early.setExecuteTime(new DateTime(2026, 1, 1, 7, 0));
        late.setExecuteTime(new DateTime(2026, 1, 1, 9, 0));
        TimerModel[] timers = {none, early, late};
        // Sorting uses TimerModel's own ordering: 09:00 comes before 07:00, so the later time is
        // first, and the timer without a time comes after both.
        Arrays.sort(timers);
        assertEquals(Arrays.asList(late, early, none), Arrays.asList(timers));
    }
}
