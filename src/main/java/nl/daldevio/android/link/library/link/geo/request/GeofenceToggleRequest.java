/*
 * Turns geofencing on or off for one device on a Link with a PUT to the versioned users path,
 * parsing the reply as a HandshakeModel.
 */
package nl.daldevio.android.link.library.link.geo.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.handshake.model.HandshakeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceToggleRequest extends LinkVersionedRequest<HandshakeModel> {

    private boolean geofenceEnabled;
    private String deviceId;

    public GeofenceToggleRequest(GatewayConnection gatewayConnection, String deviceId, boolean geofenceEnabled, Response.Listener<HandshakeModel> successListener, Response.ErrorListener errorListener) {
        // The empty string passed as the request body is not what gets sent, since getBody builds
        // the body itself.
        super(gatewayConnection, Method.PUT, HandshakeModel.class, "", successListener, errorListener);
        this.geofenceEnabled = geofenceEnabled;
        this.deviceId = deviceId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "users";
    }

    @Override
    protected String fabricRequestTag() {
        return "Link Issue: User request failed";
    }

    /**
     * Sends {"geofencing": true|false, "persistent_id": deviceId}; if a put fails, the body holds
     * only the keys written before it.
     */
    @Override
    public byte[] getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("geofencing", this.geofenceEnabled);
            jsonObject.put("persistent_id", this.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString().getBytes();
    }
}
