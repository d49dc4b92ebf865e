/*
 * Serialises the task with the inherited mapper and sends it with PUT to the climate base plus
 * "schedule/" and the task's own id. One model therefore supplies both the address and the new
 * content. The reply is parsed as a ScheduleTaskModel.
 */
package nl.daldevio.android.link.library.climate.schedule.requests;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;

/**
 * Replaces a schedule task of the climate device, addressed by the task's id.
 */
public class ScheduleTaskEditRequest extends ClimateJsonRequest<ScheduleTaskModel> {

    private static final String TAG = ScheduleTaskEditRequest.class.getSimpleName();

    private ScheduleTaskModel taskModel;

    public ScheduleTaskEditRequest(GatewayConnection gatewayConnection, ScheduleTaskModel taskModel, Response.Listener<ScheduleTaskModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.PUT, ScheduleTaskModel.class, "", listener, errorListener);
        this.taskModel = taskModel;
    }

    @Override
    public String getUrl() {
        // The id is read from the model on each call, so the task needs its device id before it is
        // queued; a null id becomes the text "null".
        return super.getUrl() + "schedule/" + taskModel.getId();
    }

    @Override
    public byte[] getBody() {
        // On a serialisation error, the empty string is sent as the body.
        String modelJson = "";
        try {
            modelJson = mapper.writeValueAsString(taskModel);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, modelJson);
        return modelJson.getBytes();
    }
}
