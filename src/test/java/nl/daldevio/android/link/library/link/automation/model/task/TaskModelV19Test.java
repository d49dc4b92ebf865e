/*
 * Checks that reading a TaskModelV19 through the shared mapper picks its subclass from
 * device_type, and that the result survives writing, reading back and deepClone. A second test
 * feeds JSON straight to TaskDeviceTypeDeserializer. There a web_device task takes its class from
 * device_metadata and is written out again as web_device.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.daldevio.android.link.library.link.automation.model.state.CleanerTask;
import nl.daldevio.android.link.library.link.automation.model.state.DimmerSocketTask;
import nl.daldevio.android.link.library.link.automation.model.state.FiveChLedLightTask;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;

import static nl.daldevio.android.link.library.base.request.JacksonRequest.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskModelV19Test {

    /**
     * Holds an id, a known device_type, a state, days, a start timer and a preset, so the round
     * trip and the clone are compared over many fields.
     */
    static final String LED_TASK = "{\"id\":2,\"type\":\"timer\",\"device_id\":7,\"device_type\":\"hw_led_light_5ch\",\"state\":{\"r\":255,\"w\":0},"
            + "\"days\":[\"mon\",\"tue\"],\"start_timer\":{\"event\":\"time\",\"time\":\"19:30\"},\"preset\":\"away\"}";

    @Test
    public void deviceTypePicksTheTaskClassAndSurvivesARoundTrip() throws Exception {
        TaskModelV19 task = mapper.readValue(LED_TASK, TaskModelV19.class);
        assertTrue(task instanceof FiveChLedLightTask);
        // State values keep their JSON numbers, so r reads back as the Integer 255.
        assertEquals(255, ((FiveChLedLightTask) task).getState().getValues().get("r"));
        assertEquals(task, mapper.readValue(mapper.writeValueAsString(task), TaskModelV19.class));
        assertEquals(task, TaskModelV19.deepClone(task));

        // The device_type "hw_dimmer" selects DimmerSocketTask.
        assertSame(DimmerSocketTask.class, mapper.readValue("{\"device_type\":\"hw_dimmer\"}", TaskModelV19.class).getClass());
        TaskModelV19 other = mapper.readValue("{\"device_type\":\"hw_other\"}", TaskModelV19.class);
        // An unrecognised device_type gives the base class with type Unknown instead of failing.
        assertSame(TaskModelV19.class, other.getClass());
        assertEquals(DeviceTypeEnum.Unknown, other.getDeviceType());
    }

    @Test
    public void integrationTaskIsReadByItsMetadataTypeAndWrittenAsWebDevice() throws Exception {
        String json = "{\"id\":5,\"device_id\":9,\"device_type\":\"web_device\",\"device_metadata\":{\"device_type\":\"cleaner\"},\"state\":{\"command\":\"start\"}}";
        // The deserializer is called directly with a null context, so this path must work without
        // one.
        TaskModelV19 task = new TaskDeviceTypeDeserializer().deserialize(mapper.getFactory().createParser(json), null);

        assertTrue(task instanceof CleanerTask);
        // The device type comes from device_metadata, which says cleaner, not from the outer
        // web_device.
        assertEquals(DeviceTypeEnum.Cleaner, task.getDeviceType());
        JsonNode written = mapper.readTree(mapper.writeValueAsString(task));
        // Writing the task puts web_device back as device_type and keeps the state unchanged.
        assertEquals("web_device", written.get("device_type").asText());
        assertEquals("start", written.get("state").get("command").asText());
    }
}
