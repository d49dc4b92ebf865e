/*
 * Sends a PUT that replaces an existing automation task with the given TaskModel. The model's own
 * id selects the target, so the URL is the base class URL plus "automation/" and that id. The same
 * model is serialised to JSON as the body. The response is logged and then turned into a TaskModel
 * by the base class.
 */
package nl.daldevio.android.link.library.link.automation.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class EditAutomationTaskRequest extends LinkVersionedRequest<TaskModel> {

    private static final String TAG = EditAutomationTaskRequest.class.getSimpleName();

    private TaskModel taskModel;

    public EditAutomationTaskRequest(final GatewayConnection gatewayConnection, final TaskModel taskModel, Response.Listener<TaskModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.PUT, TaskModel.class, "", listener, errorListener);
        this.taskModel = taskModel;
    }

    @Override
    public String getUrl() {
        // The model must be non-null with its id set before the request is sent. An id of 7 yields
        // a path ending in "automation/7".
        return super.getUrl() + "automation/" + taskModel.getId();
    }

    @Override
    public byte[] getBody() {

        String modelJson = "";
        try {
            modelJson = mapper.writeValueAsString(taskModel);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, modelJson);

        return modelJson.getBytes();

    }

    protected Response<TaskModel> parseNetworkResponse(NetworkResponse response) {

        Log.v(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
