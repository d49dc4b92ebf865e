/*
 * Maps an action's type key to a constant and back: Jackson writes the text from getType and reads
 * a key through fromString.
 */
package nl.daldevio.android.link.library.link.automation.model.action;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * What an action in a task or scene does.
 */
public enum ActionType implements Serializable {
    DeviceAction("device"),
    Unknown("unknown");

    private String type;

    ActionType(String type) {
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
     * Matching ignores case, so "DEVICE" reads as DeviceAction; a null or unmatched key reads as
     * Unknown rather than throwing.
     */
    @JsonCreator
    public static ActionType fromString(String name) {
        for (ActionType value : ActionType.values()) {
            if (value.getType().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return Unknown;
    }
}
