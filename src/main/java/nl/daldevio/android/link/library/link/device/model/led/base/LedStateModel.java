package nl.daldevio.android.link.library.link.device.model.led.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.DeviceState;

/**
 * State of an LED light; its channel values are kept by DeviceState.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LedStateModel extends DeviceState implements Serializable {
}
