/*
 * Maps the hub's device type keys, most of them prefixed "hw_", to constants; Jackson writes a
 * constant as its key and reads a key through fromString.
 */
package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * The kinds of device a hub knows, by the type key the hub uses.
 */
public enum DeviceTypeEnum implements Serializable {
    Unknown("unknown"),
    Siren("hw_siren"),
    Scene("scene"),
    FiveChLedLight("hw_led_light_5ch"),
    TwoChLedLight("hw_led_light_2ch"),
    EnergySwitch("hw_energy_switch"),
    Dimmer("hw_dimmer"),
    Cleaner("cleaner"),
    WebDevice("web_device");

    private String type;

    DeviceTypeEnum(String type) {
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
     * No two keys are the same, so the order values() is scanned in does not change the result;
     * "HW_DIMMER" matches Dimmer since case is ignored, and null or an unlisted key ends as
     * Unknown.
     */
    @JsonCreator
    public static DeviceTypeEnum fromString(String name) {
        for (DeviceTypeEnum value : DeviceTypeEnum.values()) {
            if (value.getType().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return Unknown;
    }
}
