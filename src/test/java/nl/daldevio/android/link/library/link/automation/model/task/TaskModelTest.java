/*
 * Checks how TaskModel and its actions are read and written by the shared Jackson mapper from
 * JacksonRequest, and how TaskModel's helpers replace, add and remove actions by type.
 * deviceAction builds a DeviceActionModel from JSON, so both tests compare against values that
 * went through the same parsing.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.daldevio.android.link.library.link.automation.model.action.ActionModel;
import nl.daldevio.android.link.library.link.automation.model.action.ActionType;
import nl.daldevio.android.link.library.link.automation.model.action.device.DeviceActionModel;

import static nl.daldevio.android.link.library.base.request.JacksonRequest.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskModelTest {

    /**
     * Reads the action from JSON instead of building it with setters, so the expected value
     * matches what the task parser produces for a device action.
     */
    static DeviceActionModel deviceAction(int deviceId, String status) throws Exception {
        return mapper.readValue("{\"type\":\"device\",\"device_id\":" + deviceId + ",\"state\":{\"status\":\"" + status + "\"}}", DeviceActionModel.class);
    }

    @Test
    public void deviceActionIsReadWithItsDeviceAndUnknownActionsAreDropped() throws Exception {
        TaskModel task = mapper.readValue("{\"id\":3,\"conditions\":[{\"type\":\"time\",\"at\":\"07:00\"}],"
                + "\"actions\":[{\"type\":\"notify\"},{\"type\":\"device\",\"device_id\":4,\"state\":{\"status\":\"on\"}}]}", TaskModel.class);

        assertEquals(3, task.getId());
        assertEquals("07:00", task.getConditions().get(0).getValues().get("at"));
        // Of the two actions only the device one is kept, and the action with type "notify" is
        // dropped.
        assertEquals(Arrays.asList((ActionModel) deviceAction(4, "on")), task.getActions());

        // the id is read but never written: the hub takes it from the path
        TaskModel copy = mapper.readValue(mapper.writeValueAsString(task), TaskModel.class);
        // After the round trip the id is -1, the value a task has when no id was read.
        assertEquals(-1, copy.getId());
        copy.setId(3);
        // With the id put back, the copy equals the original, so conditions and actions both
        // survived writing and reading.
        assertEquals(task, copy);
    }

    @Test
    public void replaceOrAddActionReplacesTheFirstOfTheSameTypeAndAppends() throws Exception {
        ActionModel unknown = new ActionModel();
        List<ActionModel> actions = new ArrayList<>(Arrays.asList(deviceAction(1, "on"), unknown));

        // Replacing removes the existing device action and appends the new one, so the untyped
        // action now comes first; true reports that the list changed.
        assertTrue(TaskModel.replaceOrAddAction(actions, deviceAction(2, "off")));
        assertEquals(Arrays.asList(unknown, deviceAction(2, "off")), actions);
        // For this pair, one list holding a device action and an empty new list,
        // replaceOrAddActions returns false.
        assertFalse(TaskModel.replaceOrAddActions(Arrays.asList(deviceAction(5, "on")), new ArrayList<ActionModel>()));

        TaskModel task = new TaskModel();
        task.setActions(new ArrayList<>(actions));
        // Removing the device actions reports true and leaves only the untyped action, as the very
        // same instance.
        assertTrue(task.removeActionsOfType(ActionType.DeviceAction));
        assertSame(unknown, task.getActions().get(0));
        assertEquals(1, task.getActions().size());
    }
}
