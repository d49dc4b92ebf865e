/*
 * Builds a PUT request to the gateway's users endpoint whose JSON body sets a single notification
 * flag; subclasses supply the flag's key, and the response is parsed as a HandshakeModel.
 */
package nl.daldevio.android.link.library.link.user.request.notifications;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.handshake.model.HandshakeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserNotificationToggleSetRequest extends LinkVersionedRequest<HandshakeModel> {

    protected boolean notificationEnabled;

    public UserNotificationToggleSetRequest(GatewayConnection connection, boolean enabled, Response.Listener listener, Response.ErrorListener errorListener) {
        // The path is empty because getUrl appends the endpoint instead.
        super(connection, Method.PUT, HandshakeModel.class, "", listener, errorListener);
        notificationEnabled = enabled;
    }

    @Override
    public byte[] getBody() {
        JSONObject object = new JSONObject();
        try {
            // If put throws, the error is only printed and an empty object, {}, is sent.
            object.put(getNotificationKey(), notificationEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString().getBytes();
    }

    @Override
    public String getUrl() {
        // Appended with no separator, so any slash must already end the base URL.
        return super.getUrl() + "users";
    }

    /**
     * Key used in the body; a key "x" with enabled true gives {"x":true}.
     */
    public abstract String getNotificationKey();

    @Override
    protected String fabricRequestTag() {
        return "Link Issue: User request failed";
    }


}
