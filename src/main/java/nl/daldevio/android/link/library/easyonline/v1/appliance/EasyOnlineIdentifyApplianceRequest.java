/*
 * Posts an appliance's MAC address and type to the cloud's appliance/identify endpoint and parses
 * the reply as an AuthGatewayModel. No authorization is added here; headers come from
 * EasyOnlineJsonRequest. getBody rebuilds the JSON from the stored fields on each call.
 */
package nl.daldevio.android.link.library.easyonline.v1.appliance;

import com.android.volley.Response;

import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request to appliance/identify.
 */
public class EasyOnlineIdentifyApplianceRequest extends EasyOnlineJsonRequest<AuthGatewayModel> {

    private String macAddress;
    private AuthGatewayTypeEnum typeEnum;

    public EasyOnlineIdentifyApplianceRequest(String macAddress, AuthGatewayTypeEnum typeEnum,
                                              Response.Listener<AuthGatewayModel> listener, Response.ErrorListener errorListener) {

        super(Method.POST, AuthGatewayModel.class, null, listener, errorListener);
        this.macAddress = macAddress;
        this.typeEnum = typeEnum;
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // The enum value itself is put and written as a string. The link requests send
            // applianceType.getType() instead. If either value is null, JSONObject.put removes
            // that key, so it is missing from the body.
            jo.put("type", typeEnum);
            jo.put("mac_address", macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString().getBytes();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "appliance/identify";
    }
}
