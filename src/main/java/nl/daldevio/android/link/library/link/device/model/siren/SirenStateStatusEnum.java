/*
 * Maps the siren status text to a constant for Jackson: each constant is written as its lower-case
 * key and read back through fromString, which ignores case.
 */
package nl.daldevio.android.link.library.link.device.model.siren;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum SirenStateStatusEnum implements Serializable {

    Ok("ok"),
    Alarm("alarm"),
    Unknown("unknown");

    private String statusKey;

    SirenStateStatusEnum(String statusKey) {
        this.statusKey = statusKey;
    }

    /**
     * getType returns the same key, so written output and fromString use one spelling per
     * constant.
     */
    @JsonValue
    final String statusKey() { return this.statusKey; }

    /**
     * Null or unrecognised input maps to Unknown, so SirenStateModel.isActive reports false for
     * it.
     */
    @JsonCreator
    public static SirenStateStatusEnum fromString(String name) {
        for (SirenStateStatusEnum sirenStatus : SirenStateStatusEnum.values()) {
            if (sirenStatus.getType().equalsIgnoreCase(name)) {
                return sirenStatus;
            }
        }
        return Unknown;
    }

    public String getType() {
        return statusKey;
    }

}
