/*
 * Serialises the given task with the inherited mapper and POSTs it to the climate base plus
 * "schedule/", the same path the list read uses. The reply is parsed as a ScheduleTaskModel. The
 * body is built when the queue asks for it, not at construction.
 */
package nl.daldevio.android.link.library.climate.schedule.requests;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;

/**
 * Adds a schedule task to the climate device; the device answers with the task and the id it gave it.
 */
public class ScheduleTaskCreateRequest extends ClimateJsonRequest<ScheduleTaskModel> {

    private static final String TAG = ScheduleTaskCreateRequest.class.getSimpleName();

    /**
     * Held by reference, so edits made to the model before the body is built still reach the
     * request.
     */
    private ScheduleTaskModel taskModel;

    public ScheduleTaskCreateRequest(GatewayConnection gatewayConnection, ScheduleTaskModel taskModel, Response.Listener<ScheduleTaskModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, ScheduleTaskModel.class, "", listener, errorListener);
        this.taskModel = taskModel;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "schedule/";
    }

    @Override
    public byte[] getBody() {
        // If serialisation throws, the stack trace is printed and the empty string stays, so an
        // empty body is sent.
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
