/*
 * Maps the hub's status key for a device to a constant and back: getType gives the text for
 * writing and fromString reads it.
 */
package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * Whether the hub reaches a device.
 */
public enum DeviceStatusEnum implements Serializable {
    Online("online"),
    Offline("offline"),
    Unknown("unknown");

    private String type;

    DeviceStatusEnum(String type) {
        this.type = type;
    }

    /**
     * Serialized as its key.
     */
    @JsonValue
    public String getType() {
        return type;
    }

    /**
     * Case is ignored, so "ONLINE" gives Online; a null or unmatched key gives Unknown instead of
     * failing the read.
     */
    @JsonCreator
    public static DeviceStatusEnum fromString(String name) {
        for (DeviceStatusEnum value : DeviceStatusEnum.values()) {
            if (value.getType().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return Unknown;
    }
}
