package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * The state a switching device is in, or is told to take.
 */
public enum SwitchStateStatus implements Serializable {
    On("on"),
    Off("off"),
    Unknown("unknown");

    private String type;

    SwitchStateStatus(String type) {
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
     * Case-insensitive match on the key. Null or unrecognised input gives Unknown.
     */
    @JsonCreator
    public static SwitchStateStatus fromString(String name) {
        for (SwitchStateStatus value : SwitchStateStatus.values()) {
            if (value.getType().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return Unknown;
    }
}
