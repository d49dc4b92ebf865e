/*
 * Adds a named low_battery flag to DeviceState, so that key is held here rather than in the
 * inherited values map. Equality and hashing combine both.
 */
package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * State of a battery-powered sensor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensorStateModel extends DeviceState implements Serializable {

    /**
     * A Boolean, so a missing key stays null rather than reading as false.
     */
    @JsonProperty("low_battery")
    protected Boolean lowBattery;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorStateModel)) return false;
        // Also requires equal values maps.
        if (!super.equals(o)) return false;

        SensorStateModel that = (SensorStateModel) o;
        return lowBattery != null ? lowBattery.equals(that.lowBattery) : that.lowBattery == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (lowBattery != null ? lowBattery.hashCode() : 0);
    }
}
