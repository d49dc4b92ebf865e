/*
 * Tests device requests against the hub from StandInHubTestBase. Connecting by type answers with
 * the DeviceModel subclass for that type and the next id. Edit, rename, scene, integration action
 * and smoke skip-test requests are checked through their replies and the JSON the hub keeps under
 * link/hub-1/v13/devices/<id>. One test reads only a SirenStateModel.
 */
package nl.daldevio.android.link.library.link.device.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import nl.daldevio.android.link.library.link.base.StandInHubTestBase;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.base.SwitchStateStatus;
import nl.daldevio.android.link.library.link.device.model.base.integration.IntegrationDeviceModel;
import nl.daldevio.android.link.library.link.device.model.scene.SceneDeviceModel;
import nl.daldevio.android.link.library.link.device.model.siren.SirenModel;
import nl.daldevio.android.link.library.link.device.model.siren.SirenStateModel;
import nl.daldevio.android.link.library.link.device.model.siren.SirenStateStatusEnum;

import static nl.daldevio.android.link.library.base.request.JacksonRequest.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceRequestsTest extends StandInHubTestBase {

    /**
     * Queues a DeviceConnectRequest and blocks for the new device; in a fresh hub the first device
     * gets id 1.
     */
    private DeviceModel connect(String type, String name) throws Exception {
        Reply<DeviceModel> connected = new Reply<>();
        send(new DeviceConnectRequest(hubConnection, type, name, connected, connected));
        return connected.await();
    }

    @Test
    public void connectedDeviceIsEditedAndRenamed() throws Exception {
        DeviceModel siren = connect("hw_siren", "Hall");
        assertTrue(siren instanceof SirenModel);
        assertEquals(1, siren.getId());

        siren.setPreventive(true);
        Reply<DeviceModel> edited = new Reply<>();
        send(new DeviceEditRequest(hubConnection, siren, edited, edited));
        assertEquals(siren, edited.await());

        Reply<DeviceModel> renamed = new Reply<>();
        send(new DeviceNameEditRequest(hubConnection, 1, "Front door", renamed, renamed));
        // The rename, sent by id with only a name, left preventive from the earlier edit in place.
        assertTrue(renamed.await().isPreventive());
        assertEquals("Front door", hub.stored("link/hub-1/v13/devices/1").get("name").asText());
    }

    @Test
    public void aSirenWithAStatusNotKnownIsNotActive() throws Exception {
        // A status string that is not known maps to Unknown instead of failing the read, and
        // Unknown counts as not active.
        SirenStateModel state = mapper.readValue("{\"status\":\"tampered\"}", SirenStateModel.class);
        assertEquals(SirenStateStatusEnum.Unknown, state.getStatus());
        assertFalse(state.isActive());
    }

    @Test
    public void sceneIsAddedAndItsActionsCompletedFromTheDevices() throws Exception {
        List<DeviceModel> devices = Collections.singletonList(connect("hw_siren", "Hall"));
        SceneDeviceModel scene = (SceneDeviceModel) mapper.readValue("{\"type\":\"scene\",\"name\":\"Night\",\"actions\":"
                + "[{\"type\":\"device\",\"device_id\":1,\"state\":{\"status\":\"on\"}}]}", DeviceModel.class);
        // getActions stays empty until this call, so the call must come before the scene is sent.
        scene.collectDataFromResponse(devices);

        Reply<SceneDeviceModel> added = new Reply<>();
        send(new AddSceneRequest(hubConnection, scene, added, added));
        SceneDeviceModel stored = added.await();
        // The scene gets id 2 after the siren's 1, so scenes and devices draw ids from one
        // sequence in this hub.
        assertEquals(2, stored.getId());
        // The reply is read from JSON again, so its actions must be completed from the devices
        // before they can be compared.
        stored.collectDataFromResponse(devices);
        assertEquals(scene.getActions(), stored.getActions());
    }

    @Test
    public void integrationActionAndSmokeSkipTestReachTheDevice() throws Exception {
        assertTrue(connect("cleaner", "Robot") instanceof IntegrationDeviceModel);

        Reply<Object> switched = new Reply<>();
        // SwitchStateStatus.Off reaches the hub as state.status "off".
        send(new IntegrationActionRequest(hubConnection, 1, SwitchStateStatus.Off, switched, switched));
        switched.await();
        assertEquals("off", hub.stored("link/hub-1/v13/devices/1").get("state").get("status").asText());

        Reply<Void> skipped = new Reply<>();
        send(new SmokeSkipTestRequest(hubConnection, 1, skipped, skipped));
        // A Void reply carries no value, so await returns null on success.
        assertNull(skipped.await());
        assertEquals("skiptest", hub.stored("link/hub-1/v13/devices/1").get("configure").get("command").asText());
    }
}
