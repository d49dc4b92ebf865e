/*
 * Sends a POST that creates an automation task using the V19 task model. The TaskModelV19 kept
 * from construction is written as JSON in getBody. The URL is the base class URL with
 * "automation/" appended. After the reply is logged, the base class parses it back into a
 * TaskModelV19.
 */
package nl.daldevio.android.link.library.link.automation.request.v19;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class CreateAutomationTaskV19Request extends LinkVersionedRequest<TaskModelV19> {

    private static final String TAG = CreateAutomationTaskV19Request.class.getSimpleName();

    private TaskModelV19 taskModelV19;

    public CreateAutomationTaskV19Request(final GatewayConnection gatewayConnection, final TaskModelV19 taskModelV19, Response.Listener<TaskModelV19> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, TaskModelV19.class, "", listener, errorListener);
        this.taskModelV19 = taskModelV19;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "automation/";
    }

    @Override
    public byte[] getBody() {

        // A Jackson failure leaves this empty and only prints the stack trace, so the POST is then
        // sent with no body content.
        String modelJson = "";
        try {
            modelJson = mapper.writeValueAsString(taskModelV19);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, modelJson);

        return modelJson.getBytes();
    }

    protected Response<TaskModelV19> parseNetworkResponse(NetworkResponse response) {

        Log.v(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
