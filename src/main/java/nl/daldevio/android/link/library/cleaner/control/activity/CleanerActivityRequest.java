/*
 * Posts an activity command to the cleaner's control endpoint as a one-key JSON object and expects
 * a CleanerModel in reply.
 */
package nl.daldevio.android.link.library.cleaner.control.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanerActivityRequest extends CleanerVersionedRequest {
    private ActivityEnum activity;

    public CleanerActivityRequest(GatewayConnection gatewayConnection, ActivityEnum activityEnum, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        // The address comes from the getUrl override, since Volley sends the request to whatever
        // getUrl returns.
        super(gatewayConnection, Method.POST, CleanerModel.class, "", listener, errorListener);
        this.activity = activityEnum;
    }

    @Override
    public String getUrl(){
        return super.getUrl() + "control";
    }

    @Override
    public void deliverError(VolleyError error) {
        Fabric.isInitialized();
        super.deliverError(error);
    }

    protected String fabricRequestTag(){
        return "Vacuum API Issue: Activity request failed";
    }

    @Override
    public byte[] getBody() {
        JSONObject js = new JSONObject();
        try {
            // The body holds a single activity key set to the enum's type string. A null activity
            // throws NullPointerException here, outside the JSONException catch.
            js.put("activity", getActivity().getTypeString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString().getBytes();
    }

    public ActivityEnum getActivity() {
        return activity;
    }

    /**
     * getBody reads the field at send time, so setting it before the request is dispatched changes
     * what is posted.
     */
    public void setActivity(ActivityEnum activity) {
        this.activity = activity;
    }
}
