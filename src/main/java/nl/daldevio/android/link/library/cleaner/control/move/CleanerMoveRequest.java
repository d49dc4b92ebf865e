/*
 * Asks the cleaner to move in one direction by posting to the same control endpoint used for
 * activities. The body pairs the direction with the Suspend activity, and the reply is parsed as a
 * plain Object.
 */
package nl.daldevio.android.link.library.cleaner.control.move;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanerMoveRequest extends CleanerVersionedRequest {
    private MoveEnum action;

    public CleanerMoveRequest(GatewayConnection gatewayConnection, MoveEnum move, Response.Listener listener, Response.ErrorListener errorListener) {
        // Object.class is passed as the response type, so callers get no CleanerModel here.
        super(gatewayConnection, Method.POST, Object.class, "", listener, errorListener);
        this.action = move;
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
        return "Vacuum API Issue: move request failed";
    }

    @Override
    public byte[] getBody() {
        JSONObject js = new JSONObject();
        try {
            js.put("direction", getAction().getTypeString());
            // Every move command is sent together with the Suspend activity; only the direction
            // varies between requests.
            js.put("activity", ActivityEnum.Suspend.getTypeString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString().getBytes();
    }

    public MoveEnum getAction() {
        return action;
    }

    /**
     * getBody reads this field at send time, and a null action throws NullPointerException while
     * the body is built.
     */
    public void setAction(MoveEnum action) {
        this.action = action;
    }
}
