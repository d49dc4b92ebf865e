/*
 * Starts a cleaning program by posting to the control endpoint. The body pairs the chosen program
 * with the StartCleaning activity, and the reply is parsed as a plain Object.
 */
package nl.daldevio.android.link.library.cleaner.control.program;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanerProgramRequest extends CleanerVersionedRequest {
    private ProgramEnum action;

    public CleanerProgramRequest(GatewayConnection gatewayConnection, ProgramEnum action, Response.Listener listener, Response.ErrorListener errorListener) {
        // The empty URL argument does not decide the address; getUrl below supplies it.
        super(gatewayConnection, Method.POST, Object.class, "", listener, errorListener);
        this.action = action;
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
        return "Cleaner Issue: Device control failed";
    }

    @Override
    public byte[] getBody() {
        JSONObject js = new JSONObject();
        try {
            js.put("program", getAction().getTypeString());
            // The activity is always StartCleaning, so this request starts the program as well as
            // selecting it.
            js.put("activity", ActivityEnum.StartCleaning.getTypeString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString().getBytes();
    }

    public ProgramEnum getAction() {
        return action;
    }

    /**
     * getBody reads the field at send time; a null program throws NullPointerException there,
     * outside the JSONException catch.
     */
    public void setAction(ProgramEnum action) {
        this.action = action;
    }
}
