/*
 * Sends a PUT that updates one existing automation task with a TaskModelV19. The same model
 * supplies both the target, through its id in the URL, and the JSON body built in getBody. After
 * the response is logged, the base class parses it into a TaskModelV19.
 */
package nl.daldevio.android.link.library.link.automation.request.v19;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class EditAutomationTaskV19Request extends LinkVersionedRequest<TaskModelV19> {

    private static final String TAG = EditAutomationTaskV19Request.class.getSimpleName();

    private TaskModelV19 taskModelV19;

    public EditAutomationTaskV19Request(final GatewayConnection gatewayConnection, final TaskModelV19 taskModelV19, Response.Listener<TaskModelV19> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.PUT, TaskModelV19.class, "", listener, errorListener);
        this.taskModelV19 = taskModelV19;
    }

    @Override
    public String getUrl() {
        // The id is read each time getUrl is called, so changing the model's id after construction
        // changes the target. An id of 5 gives a path ending in "automation/5".
        return super.getUrl() + "automation/" + taskModelV19.getId();
    }

    @Override
    public byte[] getBody() {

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

        Log.d(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
