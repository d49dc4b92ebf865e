/*
 * Sends a PUT that updates the auto-sleep settings through the v13 path. The AutoSleepModel held
 * from construction is turned into JSON in getBody when the request is sent. The URL is the base
 * class URL followed by "v13/automation/autosleep". Unlike the other requests in this package, it
 * builds on LinkJsonRequest rather than LinkVersionedRequest, and it logs the raw response body
 * before the base class parses it.
 */
package nl.daldevio.android.link.library.link.automation.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.autosleepv13.AutoSleepModel;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;

public class EditAutoSleepV13Request extends LinkJsonRequest<TaskModel> {

    private static final String TAG = EditAutoSleepV13Request.class.getSimpleName();

    private AutoSleepModel taskModel;

    public EditAutoSleepV13Request(final GatewayConnection gatewayConnection, final AutoSleepModel taskModel, Response.Listener<AutoSleepModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.PUT, AutoSleepModel.class, "", listener, errorListener);
        this.taskModel = taskModel;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "v13/automation/autosleep";
    }

    @Override
    public byte[] getBody() {

        // This stays empty when Jackson cannot serialise the model, so the request then goes out
        // with a zero-length body and no exception reaches the caller.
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

        Log.d(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
