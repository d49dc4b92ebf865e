/*
 * Maps a condition's type key to a constant and back: Jackson writes the text from getType and
 * reads a key through fromString.
 */
package nl.daldevio.android.link.library.link.automation.model.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * What a condition in a task waits for.
 */
public enum ConditionType implements Serializable {
    Time("time"),
    Sensor("sensor"),
    Unknown("unknown");

    private String type;

    ConditionType(String type) {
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
     * Case is ignored, so "Sensor" gives Sensor; "timer", null or any other unmatched text runs
     * through the loop and returns Unknown.
     */
    @JsonCreator
    public static ConditionType fromString(String name) {
        for (ConditionType value : ConditionType.values()) {
            if (value.getType().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return Unknown;
    }
}
