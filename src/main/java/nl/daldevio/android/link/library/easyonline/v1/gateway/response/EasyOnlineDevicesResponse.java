package nl.daldevio.android.link.library.easyonline.v1.gateway.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

/**
 * The account's appliances and the challenge a new appliance answers to be linked to the account.
 */
public class EasyOnlineDevicesResponse {

    @JsonProperty("devices")
    private AuthGatewayModel[] devices;

    @JsonProperty("device_link_challenge")
    private String deviceLinkChallenge;

    /**
     * The appliances of the given type, never null.
     */
    public AuthGatewayModel[] getDevices(AuthGatewayTypeEnum type) {
        List<AuthGatewayModel> ret = new ArrayList<>();
        if (devices != null) {
            for (AuthGatewayModel device : devices) {
                if (device != null && device.getType() == type) {
                    ret.add(device);
                }
            }
        }
        return ret.toArray(new AuthGatewayModel[ret.size()]);
    }

    /**
     * A connection for each appliance of the given type, for the given account and without a token.
     */
    public List<GatewayConnection> getGateways(String username, String hashedPassword, AuthGatewayTypeEnum type) {
        List<GatewayConnection> ret = new ArrayList<>();
        for (AuthGatewayModel device : getDevices(type)) {
            ret.add(new GatewayConnection(username, hashedPassword, device.getIdentifier(), device.getName(), device.getEndpoint(), null));
        }
        return ret;
    }

    public String getDeviceLinkChallenge() {
        return deviceLinkChallenge;
    }
}
