/*
 * Models a device action that Jackson reads and writes with snake-case keys, skipping null fields
 * on write and ignoring unknown keys on read. The constructor fixes the inherited type to
 * DeviceAction. Equality and hashing add the device id, device type and state on top of
 * ActionModel's type check.
 */
package nl.daldevio.android.link.library.link.automation.model.action.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.automation.model.action.ActionModel;
import nl.daldevio.android.link.library.link.automation.model.action.ActionType;
import nl.daldevio.android.link.library.link.device.model.base.DeviceState;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;

/**
 * An action ("type": "device") that puts one device, by its id, into a state. Device id -1 means
 * no device.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceActionModel extends ActionModel implements Serializable {

    /**
     * Stays -1 when the key is missing; being an int it is always written, so -1 goes out for no
     * device.
     */
    @JsonProperty("device_id")
    private int deviceId = -1;
    @JsonProperty("device_type")
    private DeviceTypeEnum deviceType;
    @JsonProperty
    private DeviceState state;

    public DeviceActionModel() {
        setType(ActionType.DeviceAction);
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * An action without a state to set does nothing.
     */
    @Override
    public boolean doesSomething() {
        // Ignores the type and the device id: any non-null state counts, even one with no values.
        return state != null;
    }

    @Override
    public boolean equals(Object o) {
        // ActionModel.equals already checks the exact class, so the cast below cannot fail.
        if (!super.equals(o)) return false;

        DeviceActionModel that = (DeviceActionModel) o;
        if (deviceId != that.deviceId || deviceType != that.deviceType) return false;
        return state != null ? state.equals(that.state) : that.state == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + deviceId;
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceActionModel{" +
                "deviceId=" + deviceId +
                ", deviceType=" + deviceType +
                ", state=" + state +
                '}';
    }
}
