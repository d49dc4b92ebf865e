package nl.daldevio.android.link.library.easyonline.v1.gateway.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The kind of appliance a gateway is, sent and read as its type text, for example "cleaner".
 */
public enum AuthGatewayTypeEnum {
    Cleaner("cleaner");

    private final String type;

    AuthGatewayTypeEnum(String type) {
        this.type = type;
    }

    @JsonValue
    public String getType() {
        return type;
    }

    /**
     * org.json writes an enum as its toString() text, so a request that puts the enum itself sends
     * the same text as one that puts getType().
     */
    @Override
    public String toString() {
        return type;
    }
}
