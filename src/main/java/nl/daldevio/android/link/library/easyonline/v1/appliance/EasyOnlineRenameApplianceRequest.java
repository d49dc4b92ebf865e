/*
 * Renames the appliance of a GatewayConnection by posting a JSON object holding the new name. The
 * path is appliance/ followed by the connection's identifier. Token headers and retry behaviour
 * come from EasyOnlineJsonTokenRequest, whose gatewayConnection field this class reads when
 * building the URL.
 */
package nl.daldevio.android.link.library.easyonline.v1.appliance;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request to appliance/{identifier} that sets a new name.
 */
public class EasyOnlineRenameApplianceRequest extends EasyOnlineJsonTokenRequest<AuthGatewayModel> {

    private String newName;

    public EasyOnlineRenameApplianceRequest(GatewayConnection connection, String newName,
                                            Response.Listener<AuthGatewayModel> listener,
                                            Response.ErrorListener errorListener)
    {
        super(connection, Method.POST, AuthGatewayModel.class, null, listener, errorListener);

        this.newName = newName;
    }

    @Override
    public String getUrl() {
        // The identifier is read from the connection each time the URL is built, so it follows the
        // connection's current value.
        return super.getUrl() + "appliance/" + gatewayConnection.getIdentifier();
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // A null newName makes JSONObject.put remove the key, which leaves the body as {}.
            jo.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString().getBytes();
    }
}
