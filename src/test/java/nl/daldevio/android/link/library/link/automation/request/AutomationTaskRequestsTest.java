/*
 * Runs automation task and auto-sleep requests against the StandInHub that StandInHubTestBase
 * starts fresh for each test, so ids begin at 1 in every test. One Reply serves as both listeners
 * of a queued request and blocks in await until Volley delivers. Results are checked in the reply
 * and in the JSON the hub keeps, read back through hub.stored.
 */
package nl.daldevio.android.link.library.link.automation.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.daldevio.android.link.library.link.automation.model.autosleepv13.AutoSleepModel;
import nl.daldevio.android.link.library.link.automation.model.condition.ConditionModel;
import nl.daldevio.android.link.library.link.automation.model.state.FiveChLedLightTask;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.automation.request.v19.CreateAutomationTaskV19Request;
import nl.daldevio.android.link.library.link.automation.request.v19.DeleteAutomationTaskV19Request;
import nl.daldevio.android.link.library.link.automation.request.v19.EditAutoSleepV19Request;
import nl.daldevio.android.link.library.link.automation.request.v19.EditAutomationTaskV19Request;
import nl.daldevio.android.link.library.link.automation.request.v19.GetAutomationTasksV19Request;
import nl.daldevio.android.link.library.link.automation.response.GetAutomationTasksResponse;
import nl.daldevio.android.link.library.link.base.StandInHubTestBase;
import nl.daldevio.android.link.library.link.preset.model.LinkPresetEnum;

import static nl.daldevio.android.link.library.base.request.JacksonRequest.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutomationTaskRequestsTest extends StandInHubTestBase {

    @Test
    public void taskIsCreatedListedAndEdited() throws Exception {
        // The task JSON carries no id; the hub assigns one on create.
        TaskModel task = mapper.readValue("{\"conditions\":[{\"type\":\"time\",\"at\":\"07:00\"}],"
                + "\"actions\":[{\"type\":\"device\",\"device_id\":4,\"state\":{\"status\":\"on\"}}]}", TaskModel.class);
        Reply<TaskModel> created = new Reply<>();
        send(new CreateAutomationTaskRequest(hubConnection, task, created, created));
        TaskModel stored = created.await();
        assertEquals(1, stored.getId());
        // The input task has no id while stored has 1, so only the actions are compared.
        assertEquals(task.getActions(), stored.getActions());

        Reply<GetAutomationTasksResponse> listed = new Reply<>();
        send(new GetAutomationTasksRequest(hubConnection, listed, listed));
        // The first listed task equals the stored one field for field.
        assertEquals(stored, listed.await().getTasks().get(0));

        // replaceOrAddCondition edits stored in place. The hub's first condition reads "08:00"
        // below, so the 07:00 time condition was replaced rather than followed by a second one.
        stored.replaceOrAddCondition(mapper.readValue("{\"type\":\"time\",\"at\":\"08:00\"}", ConditionModel.class));
        Reply<TaskModel> edited = new Reply<>();
        send(new EditAutomationTaskRequest(hubConnection, stored, edited, edited));
        assertEquals(stored, edited.await());
        assertEquals("08:00", hub.stored("link/hub-1/v13/automation/1").get("conditions").get(0).get("at").asText());

        // a preset filters the list; unknown lists all
        assertTrue(new GetAutomationTasksRequest(hubConnection, LinkPresetEnum.home, null, null).getUrl().endsWith("/hub-1/v13/automation/?preset=home"));
        // Neither request is queued, so their null listeners are never called; only the built URL
        // is checked.
        assertTrue(new GetAutomationTasksRequest(hubConnection, LinkPresetEnum.unknown, null, null).getUrl().endsWith("/hub-1/v13/automation/"));
    }

    @Test
    public void v19TaskIsCreatedListedEditedAndDeleted() throws Exception {
        // device_type picks the TaskModelV19 subclass, and "hw_led_light_5ch" comes back as
        // FiveChLedLightTask. The preset "away" is what the filtered list below finds.
        TaskModelV19 task = mapper.readValue("{\"device_id\":7,\"device_type\":\"hw_led_light_5ch\",\"state\":{\"r\":255},\"days\":[\"mon\"],\"preset\":\"away\"}", TaskModelV19.class);
        Reply<TaskModelV19> created = new Reply<>();
        send(new CreateAutomationTaskV19Request(hubConnection, task, created, created));
        TaskModelV19 stored = created.await();
        assertTrue(stored instanceof FiveChLedLightTask);
        // getId gives an Integer here, so the expected 1 is boxed and assertEquals compares
        // objects.
        assertEquals(Integer.valueOf(1), stored.getId());

        Reply<GetAutomationTasksResponse> byPreset = new Reply<>();
        // The non-V19 list request, filtered by away, finds the one v19 task.
        send(new GetAutomationTasksRequest(hubConnection, LinkPresetEnum.away, byPreset, byPreset));
        assertEquals(1, byPreset.await().getTasks().size());

        stored.setName("Evening");
        Reply<TaskModelV19> edited = new Reply<>();
        send(new EditAutomationTaskV19Request(hubConnection, stored, edited, edited));
        assertEquals(stored, edited.await());

        Reply<TaskModelV19> deleted = new Reply<>();
        send(new DeleteAutomationTaskV19Request(hubConnection, 1, deleted, deleted));
        // Delete answers with the removed task, equal to the renamed copy.
        assertEquals(stored, deleted.await());
        // GetAutomationTasksV19Request answers with a plain array, not a
        // GetAutomationTasksResponse.
        Reply<TaskModelV19[]> listed = new Reply<>();
        send(new GetAutomationTasksV19Request(hubConnection, listed, listed));
        assertEquals(0, listed.await().length);
    }

    @Test
    public void autoSleepIsSetThroughBothGenerations() throws Exception {
        // AutoSleepModel holds values by key, and each edit here sends only the one key set on it.
        AutoSleepModel on = new AutoSleepModel();
        on.setValue("enabled", true);
        Reply<AutoSleepModel> v13 = new Reply<>();
        send(new EditAutoSleepV13Request(hubConnection, on, v13, v13));
        assertEquals(true, v13.await().getValues().get("enabled"));

        AutoSleepModel time = new AutoSleepModel();
        time.setValue("time", "23:00");
        Reply<AutoSleepModel> v19 = new Reply<>();
        send(new EditAutoSleepV19Request(hubConnection, time, v19, v19));
        assertEquals("23:00", v19.await().getValues().get("time"));
        // The v19 edit sent only time, yet the v13 auto-sleep entry still holds enabled true from
        // the first edit.
        assertEquals(true, hub.stored("link/hub-1/v13/automation/autosleep").get("enabled").asBoolean());
    }

    @Test
    public void expiredTokenIsRenewedThroughTheCloudBeforeTheRetry() throws Exception {
        // The request still answers with this token set, and getAuthToken differs afterwards, so
        // the token was replaced before the answer came.
        hubConnection.setAuthToken("expired");
        Reply<TaskModelV19[]> listed = new Reply<>();
        send(new GetAutomationTasksV19Request(hubConnection, listed, listed));
        assertEquals(0, listed.await().length);
        assertNotEquals("expired", hubConnection.getAuthToken());
    }
}
