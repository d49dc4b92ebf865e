/*
 * Holds the siren state read from JSON on top of SensorStateModel's fields, and derives isActive
 * from status. The flags are boxed Booleans, so a field missing from the JSON stays null rather
 * than false. equals and hashCode cover the base fields, every flag and enum here, and the derived
 * isActive.
 */
package nl.daldevio.android.link.library.link.device.model.siren;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.SensorStateModel;
import nl.daldevio.android.link.library.link.device.model.base.SwitchStateStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SirenStateModel extends SensorStateModel implements Serializable {

    /**
     * True only for Ok; Alarm, Unknown and a null status all give false.
     */
    public boolean isActive() {
        return status == SirenStateStatusEnum.Ok;
    }

    private SirenStateStatusEnum status;
    private Boolean unplugged;
    @JsonProperty("battery_disconnect")
    private Boolean batteryDisconnect;
    private Boolean heartbeat;
    /**
     * LED state reuses SwitchStateStatus, while led_enable uses the siren's own enum.
     */
    @JsonProperty("led_status")
    private SwitchStateStatus ledStatus;
    @JsonProperty("led_enable")
    private SirenLedEnableEnum ledEnable;

    public SirenStateStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SirenStateStatusEnum status) {
        this.status = status;
    }

    /**
     * These getters may return null; unboxing a null result into a boolean throws a
     * NullPointerException.
     */
    public Boolean isUnplugged() {
        return unplugged;
    }

    public void setUnplugged(Boolean unplugged) {
        this.unplugged = unplugged;
    }

    public Boolean isBatteryDisconnect() {
        return batteryDisconnect;
    }

    public void setBatteryDisconnect(Boolean batteryDisconnect) {
        this.batteryDisconnect = batteryDisconnect;
    }

    public Boolean isHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Boolean heartbeat) {
        this.heartbeat = heartbeat;
    }

    public SwitchStateStatus getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(SwitchStateStatus ledStatus) {
        this.ledStatus = ledStatus;
    }

    public SirenLedEnableEnum getLedEnable() {
        return ledEnable;
    }

    public void setLedEnable(SirenLedEnableEnum ledEnable) {
        this.ledEnable = ledEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SirenStateModel)) {
            return false;
        }

        SirenStateModel that = (SirenStateModel) o;

        if (!super.equals(o)) {
            return false;
        }

        // isActive follows from status, so this check can only differ when the status check below
        // differs too.
        if (isActive() != that.isActive()) {
            return false;
        }
        if (getStatus() != that.getStatus()) {
            return false;
        }
        // Null-safe comparison: two nulls are equal, a null and a value are not; the same pattern
        // serves the remaining nullable fields.
        if (isUnplugged() != null ? !isUnplugged().equals(that.isUnplugged()) : that.isUnplugged() != null) {
            return false;
        }
        if (isBatteryDisconnect() != null ? !isBatteryDisconnect().equals(that.isBatteryDisconnect()) : that.isBatteryDisconnect() != null) {
            return false;
        }
        if (isHeartbeat() != null ? !isHeartbeat().equals(that.isHeartbeat()) : that.isHeartbeat() != null) {
            return false;
        }
        if (getLedStatus() != null ? !getLedStatus().equals(that.getLedStatus()) : that.getLedStatus() != null) {
            return false;
        }
        // Enum constants are compared by identity, which also treats two nulls as equal.
        return getLedEnable() == that.getLedEnable();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Follows the field order of equals, with isActive folded in as 1 or 0 and null fields as
        // 0.
        result = 31 * result + (isActive() ? 1 : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (isUnplugged() != null ? isUnplugged().hashCode() : 0);
        result = 31 * result + (isBatteryDisconnect() != null ? isBatteryDisconnect().hashCode() : 0);
        result = 31 * result + (isHeartbeat() != null ? isHeartbeat().hashCode() : 0);
        result = 31 * result + (getLedStatus() != null ? getLedStatus().hashCode() : 0);
        result = 31 * result + (getLedEnable() != null ? getLedEnable().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // lowBattery is the one base field shown; isActive is not printed.
        return "SirenStateModel{" +
                "status=" + status +
                ", unplugged=" + unplugged +
                ", batteryDisconnect=" + batteryDisconnect +
                ", lowBattery=" + lowBattery +
                ", heartbeat=" + heartbeat +
                ", ledStatus=" + ledStatus +
                ", ledEnable=" + ledEnable +
                '}';
    }
}
