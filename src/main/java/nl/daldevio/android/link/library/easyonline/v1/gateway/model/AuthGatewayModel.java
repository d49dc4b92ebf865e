package nl.daldevio.android.link.library.easyonline.v1.gateway.model;

import java.io.Serializable;

/**
 * An appliance linked to the account, as the cloud lists it. Serializable, so it can be handed
 * between screens as an extra.
 */
public class AuthGatewayModel implements Serializable {

    private String identifier;
    private String name;
    private String endpoint;
    private AuthGatewayTypeEnum type;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public AuthGatewayTypeEnum getType() {
        return type;
    }

    public void setType(AuthGatewayTypeEnum type) {
        this.type = type;
    }
}
