/*
 * Sends a cleaner timer to the device's timer endpoint as a POST and expects the reply to be
 * parsed as a TimerModel for the listener. Only the active flag and, when active, the delay go
 * into the body, so any execute time on the model is never sent.
 */
package nl.daldevio.android.link.library.cleaner.timer.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTimerRequest extends CleanerVersionedRequest {

    private TimerModel item;

    public SetTimerRequest(GatewayConnection gatewayConnection, TimerModel item, Response.Listener<TimerModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, TimerModel.class, "", listener, errorListener);
        this.item = item;
    }

    @Override
    public String getUrl() {
        // Appends the timer path to whatever base URL the parent request builds.
        return super.getUrl() + "timer";
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("active", item.isActive());
            // An inactive timer is sent as {"active":false}; an active one with a 30 minute delay
            // becomes {"active":true,"delayMinutes":30}.
            if (item.isActive()) {
                jsonObject.put("delayMinutes", item.getDelayInMinutes());
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the body is sent with whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes();
    }


    @Override
    public void deliverError(VolleyError error) {
        Fabric.isInitialized();
        super.deliverError(error);
    }

    @Override
    protected String fabricRequestTag() {
        return "Vacuum API Issue: move request failed";
    }
}
