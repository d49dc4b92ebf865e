/*
 * Sends a POST that creates an automation task on the gateway. The TaskModel given to the
 * constructor is kept until Volley asks for the body, when getBody turns it into JSON with the
 * inherited Jackson mapper. The URL is the base class URL with "automation/" appended. The raw
 * response is logged, and the base class then parses it into a TaskModel for the listener.
 */
package nl.daldevio.android.link.library.link.automation.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class CreateAutomationTaskRequest extends LinkVersionedRequest<TaskModel> {

    private static final String TAG = CreateAutomationTaskRequest.class.getSimpleName();

    private TaskModel taskModel;

    public CreateAutomationTaskRequest(final GatewayConnection gatewayConnection, final TaskModel taskModel, Response.Listener<TaskModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, TaskModel.class, "", listener, errorListener);
        this.taskModel = taskModel;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "automation/";
    }

    @Override
    public byte[] getBody() {

        // If serialisation fails, only the stack trace is printed and this string stays empty, so
        // the POST is sent with a zero-length body.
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
