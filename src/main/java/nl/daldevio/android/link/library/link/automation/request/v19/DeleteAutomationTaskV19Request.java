/*
 * Sends a DELETE for one automation task, identified only by its numeric id. getBody is not
 * overridden, and the id is appended to the base class URL. Any response is logged and then parsed
 * by the base class as a TaskModelV19.
 */
package nl.daldevio.android.link.library.link.automation.request.v19;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class DeleteAutomationTaskV19Request extends LinkVersionedRequest<TaskModelV19> {

    private static final String TAG = DeleteAutomationTaskV19Request.class.getSimpleName();

    private int taskId;

    public DeleteAutomationTaskV19Request(final GatewayConnection gatewayConnection, final int taskId, Response.Listener<TaskModelV19> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.DELETE, TaskModelV19.class, "", listener, errorListener);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        // For a task id of 12 the path ends in "automation/12". The id is not checked, so zero or
        // a negative value is used as is.
        return super.getUrl() + "automation/" + taskId;
    }

    protected Response<TaskModelV19> parseNetworkResponse(NetworkResponse response) {

        Log.d(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
