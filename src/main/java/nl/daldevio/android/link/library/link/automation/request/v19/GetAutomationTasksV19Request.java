/*
 * Fetches all automation tasks in the V19 format with a GET to the base class URL plus
 * "automation/", with no preset filter. The type passed to the base class is TaskModelV19[], so
 * the reply is parsed as a JSON array and reaches the listener as an array. The raw body is logged
 * before parsing.
 */
package nl.daldevio.android.link.library.link.automation.request.v19;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class GetAutomationTasksV19Request extends LinkVersionedRequest<TaskModelV19[]> {

    private static final String TAG = GetAutomationTasksV19Request.class.getSimpleName();

    public GetAutomationTasksV19Request(final GatewayConnection gatewayConnection, Response.Listener<TaskModelV19[]> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, TaskModelV19[].class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "automation/";
    }

    protected Response<TaskModelV19[]> parseNetworkResponse(NetworkResponse response) {

        Log.d(TAG, new String(response.data));

        return super.parseNetworkResponse(response);

    }

}
