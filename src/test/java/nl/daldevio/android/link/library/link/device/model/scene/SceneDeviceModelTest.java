/*
 * Tests SceneDeviceModel without a hub. Read through the mapper as a DeviceModel of type "scene",
 * a scene keeps its incoming device actions by device id and fills getActions only once
 * collectDataFromResponse matches them against a device list. replaceOrAddAction keeps one action
 * per device, and writing a scene leaves out its id and any action without a state.
 */
package nl.daldevio.android.link.library.link.device.model.scene;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.daldevio.android.link.library.link.automation.model.action.ActionModel;
import nl.daldevio.android.link.library.link.automation.model.action.ActionType;
import nl.daldevio.android.link.library.link.automation.model.action.device.DeviceActionModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;
import nl.daldevio.android.link.library.link.device.model.siren.SirenModel;

import static nl.daldevio.android.link.library.base.request.JacksonRequest.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneDeviceModelTest {

    /**
     * Four actions: devices 1, -1 and 8, and a notify action. Only devices 1 and 8 end up among
     * the raw actions, in that order.
     */
    static final String SCENE = "{\"id\":4,\"type\":\"scene\",\"name\":\"Evening\",\"actions\":["
            + "{\"type\":\"device\",\"device_id\":1,\"state\":{\"status\":\"on\"}},"
            + "{\"type\":\"device\",\"device_id\":-1,\"state\":{\"status\":\"on\"}},"
            + "{\"type\":\"device\",\"device_id\":8,\"state\":{\"status\":\"off\"}},"
            + "{\"type\":\"notify\"}]}";

    /**
     * json is appended after device_id, so it must start with a comma, and "" gives an action with
     * only type and device id.
     */
    private static DeviceActionModel action(int deviceId, String json) throws Exception {
        return mapper.readValue("{\"type\":\"device\",\"device_id\":" + deviceId + json + "}", DeviceActionModel.class);
    }

    @Test
    public void actionsAreKeptPerDeviceAndCompletedFromTheDeviceList() throws Exception {
        SceneDeviceModel scene = (SceneDeviceModel) mapper.readValue(SCENE, DeviceModel.class);
        assertEquals(4, scene.getId());
        assertEquals(Arrays.asList(1, 8), Arrays.asList(scene.getRawActions().keySet().toArray()));
        // getActions stays empty until the scene is matched against devices.
        assertTrue(scene.getActions().isEmpty());

        // device 8 is not in the list: only its action is skipped
        List<DeviceModel> devices = Collections.singletonList(mapper.readValue("{\"id\":1,\"type\":\"hw_siren\"}", DeviceModel.class));
        assertTrue(devices.get(0) instanceof SirenModel);
        scene.collectDataFromResponse(devices);
        // The completed action gains device_type "hw_siren" from the matched device.
        assertEquals(Collections.singletonList((ActionModel) action(1, ",\"device_type\":\"hw_siren\",\"state\":{\"status\":\"on\"}")), scene.getActions());
        assertEquals(scene, SceneDeviceModel.deepClone(scene));
        // the same scene without the actions as they came in: equal, so the same hash
        SceneDeviceModel withoutRaw = SceneDeviceModel.deepClone(scene);
        withoutRaw.getRawActions().clear();
        assertEquals(scene, withoutRaw);
        assertEquals(scene.hashCode(), withoutRaw.hashCode());
    }

    @Test
    public void replaceOrAddActionReplacesOnlyTheSameDevice() throws Exception {
        SceneDeviceModel scene = new SceneDeviceModel();
        // false means the action was added; true means an action for the same device was replaced.
        assertFalse(scene.replaceOrAddAction(action(1, "")));
        assertFalse(scene.replaceOrAddAction(action(2, "")));
        assertTrue(scene.replaceOrAddAction(action(1, ",\"state\":{\"status\":\"off\"}")));

        assertEquals(Arrays.asList(action(2, ""), action(1, ",\"state\":{\"status\":\"off\"}")), scene.getActions());
        // device 2's action now comes first
        assertTrue(scene.replaceOrAddAction(action(1, "")));
        // A second replacement of device 1 keeps it last, now in its state-less form.
        assertEquals(Arrays.asList(action(2, ""), action(1, "")), scene.getActions());
        assertEquals(DeviceTypeEnum.Scene, scene.getType());
        // The lookup goes by device id.
        assertEquals(ActionType.DeviceAction, scene.getFirstDeviceActionWithId(1).getType());
    }

    @Test
    public void writtenSceneHoldsItsTypeAndOnlyActionsThatDoSomething() throws Exception {
        SceneDeviceModel scene = new SceneDeviceModel();
        scene.setId(4);
        scene.replaceOrAddAction(action(1, ""));
        scene.replaceOrAddAction(action(2, ",\"state\":{\"status\":\"on\"}"));

        JsonNode written = mapper.readTree(mapper.writeValueAsString(scene));
        assertEquals("scene", written.get("type").asText());
        // The id set to 4 is not written, nor are status or preventive.
        assertFalse(written.has("id") || written.has("status") || written.has("preventive"));
        // Only device 2's action, the one with a state, is written.
        assertEquals(1, written.get("actions").size());
        assertEquals(2, written.get("actions").get(0).get("device_id").asInt());
    }
}
