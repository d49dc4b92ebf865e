/*
 * Runs the climate calls of ClimateRequestHandler against the hub connection `fanConnection` from
 * StandInHubTestBase and checks each answer. Every call takes the connection plus a success
 * listener and an error listener, and the tests pass one Reply object as both. Each test then
 * blocks on await() for the result. The schedule test depends on order: creation must come first,
 * because edit, list and delete reuse the id the hub handed back.
 */
package nl.daldevio.android.link.library.climate.base;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;
import nl.daldevio.android.link.library.climate.device.DeviceSettings;
import nl.daldevio.android.link.library.climate.device.version.FanVersion;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;
import nl.daldevio.android.link.library.link.base.StandInHubTestBase;
import standin.hub.StandInHub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClimateRequestHandlerTest extends StandInHubTestBase {

    @Test
    public void scheduleTaskIsCreatedListedEditedAndDeleted() throws Exception {
        // A fresh task with only its time value set; its id comes from the hub's answer below.
        ScheduleTaskModel task = new ScheduleTaskModel();
        task.setValue("time", "07:30");
        Reply<ScheduleTaskModel> created = new Reply<>();
        ClimateRequestHandler.createScheduleTask(fanConnection, task, created, created);
        ScheduleTaskModel stored = created.await();
        // The hub answers with the stored task, whose id here is "1", and the delete further down
        // sends that same id.
        assertEquals("1", stored.getId());

        // The returned object is edited, so the edit request carries the id the hub assigned.
        stored.setValue("time", "08:00");
        Reply<ScheduleTaskModel> edited = new Reply<>();
        ClimateRequestHandler.editScheduleTask(fanConnection, stored, edited, edited);
        assertEquals("08:00", edited.await().getValues().get("time"));

        Reply<ScheduleTaskModel[]> listed = new Reply<>();
        ClimateRequestHandler.getScheduleTaskList(fanConnection, listed, listed);
        // The listed task shows the edited time, not the original "07:30", so the edit must have
        // completed before the list was requested.
        assertEquals("08:00", listed.await()[0].getValues().get("time"));

        Reply<Object> deleted = new Reply<>();
        ClimateRequestHandler.deleteScheduleTask(fanConnection, "1", deleted, deleted);
        deleted.await();
        Reply<ScheduleTaskModel[]> empty = new Reply<>();
        ClimateRequestHandler.getScheduleTaskList(fanConnection, empty, empty);
        // After the delete, a second list must come back as an empty array so that its length can
        // be read as 0.
        assertEquals(0, empty.await().length);
    }

    @Test
    public void firmwareVersionAndTimeZoneAreReadAndSet() throws Exception {
        Reply<FanVersion> version = new Reply<>();
        ClimateRequestHandler.getFirmwareVersion(fanConnection, version, version);
        // The version read from the hub must equal the constant StandInHub.FIRMWARE_VERSION.
        assertEquals(StandInHub.FIRMWARE_VERSION, version.await().getVersion());

        Reply<TimeZoneResponse> set = new Reply<>();
        ClimateRequestHandler.setTimezoneSettings(fanConnection, DateTimeZone.forID("Europe/Amsterdam"), set, set);
        // This step only checks that some TimeZoneResponse came back; the read below is what
        // proves the zone was stored.
        assertNotNull(set.await());

        Reply<DeviceSettings> settings = new Reply<>();
        ClimateRequestHandler.getTimezoneSettings(fanConnection, settings, settings);
        // Reading the settings back must give the same zone, which holds only because await()
        // finished the set before the get was sent.
        assertEquals(DateTimeZone.forID("Europe/Amsterdam"), settings.await().getTimeZone());
    }
}
