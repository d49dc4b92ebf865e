/*
 * Holds a thermo reading, a value and a humidity, on top of the shared DeviceState fields, as a
 * Jackson-mapped serializable object. Equality and hashing both start from the DeviceState part
 * and then add the two doubles in the same order, which keeps them consistent.
 */
package nl.daldevio.android.link.library.link.device.model.thermo.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.DeviceState;

/**
 * Unknown JSON fields are skipped on deserialization instead of failing it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThermoStateModel extends DeviceState implements Serializable{

	private double value;
	private double humidity;

	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getHumidity() {
		return humidity;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	@Override
	public String toString() {
		return "ThermoStateModel{" +
				"value=" + value +
				", humidity=" + humidity +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof ThermoStateModel)) return false;
		if(!super.equals(o)) return false;

		ThermoStateModel thermoStateModel = (ThermoStateModel) o;

		// Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
		// bit patterns hashed below.
		if(Double.compare(thermoStateModel.getValue(), getValue()) != 0) return false;
		return Double.compare(thermoStateModel.getHumidity(), getHumidity()) == 0;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(getValue());
		// Folds the 64 bits into an int, so 0.0 adds 0 while -0.0 (bits 0x8000000000000000) adds
		// 0x80000000.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getHumidity());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
