package nl.daldevio.android.link.library.link.automation.model.state;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.device.model.base.DeviceState;

/**
 * A task for a dimmer socket. The type id comes from the existing "device_type" property and stays visible to
 * the bean; a missing or unmatched id still yields this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = DimmerSocketTask.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "device_type", visible = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DimmerSocketTask extends TaskModelV19<DeviceState> {
}
