/*
 * Maps the siren LED enable text to a constant for Jackson: each constant is written as its
 * lower-case key, and fromString matches text ignoring case, returning Unknown for null or any
 * text that matches no key.
 */
package nl.daldevio.android.link.library.link.device.model.siren;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum SirenLedEnableEnum implements Serializable {
    Unknown("unknown"),
    On("on"),
    Off("off");

    private String type;

    @JsonValue
    final String type() { return this.type; }

    SirenLedEnableEnum(String type) {
        this.type = type;
    }

    @JsonCreator
    public static SirenLedEnableEnum fromString(String name) {
        for (SirenLedEnableEnum ledEnable : SirenLedEnableEnum.values()) {
            if (ledEnable.getType().equalsIgnoreCase(name)) {
                return ledEnable;
            }
        }
        return Unknown;
    }

    public String getType() {
        return type;
    }

}
