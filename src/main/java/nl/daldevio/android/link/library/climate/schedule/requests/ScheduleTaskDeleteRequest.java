/*
 * Sends a DELETE to the climate base plus "schedule/" followed by the task id, the id the device
 * gave the task when it was created.
 */
package nl.daldevio.android.link.library.climate.schedule.requests;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;

/**
 * Removes one schedule task of the climate device by its id.
 */
public class ScheduleTaskDeleteRequest extends ClimateJsonRequest<ScheduleTaskModel> {

    private String taskId;

    public ScheduleTaskDeleteRequest(GatewayConnection gatewayConnection, String taskId, Response.Listener listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.DELETE, ScheduleTaskModel.class, "", listener, errorListener);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        // String concatenation turns a null id into the text "null", so the id must be set before
        // the request is queued.
        return super.getUrl() + "schedule/" + taskId;
    }
}
