/*
 * Sends a PUT that updates the auto-sleep settings. The AutoSleepModel stored at construction is
 * serialised to JSON in getBody. The URL is the base class URL with "automation/autosleep"
 * appended, without the "v13/" prefix used by the LinkJsonRequest variant. The reply is logged and
 * then parsed by the base class into an AutoSleepModel for the listener.
 */
package nl.daldevio.android.link.library.link.automation.request.v19;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.autosleepv13.AutoSleepModel;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

public class EditAutoSleepV19Request extends LinkVersionedRequest<AutoSleepModel> {

    private static final String TAG = EditAutoSleepV19Request.class.getSimpleName();

    private AutoSleepModel autoSleepModel;

    public EditAutoSleepV19Request(final GatewayConnection gatewayConnection, final AutoSleepModel autoSleepModel, Response.Listener<AutoSleepModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.PUT, AutoSleepModel.class, "", listener, errorListener);
        this.autoSleepModel = autoSleepModel;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "automation/autosleep";
    }

    @Override
    public byte[] getBody() {

        // If the model cannot be serialised the body is empty; the error is only printed, so the
        // PUT still goes out.
        String modelJson = "";
        try {
            modelJson = mapper.writeValueAsString(autoSleepModel);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, modelJson);

        return modelJson.getBytes();
    }

    protected Response<AutoSleepModel> parseNetworkResponse(NetworkResponse response) {

        Log.d(TAG, "response =" + new String(response.data));

        return super.parseNetworkResponse(response);
    }

}
