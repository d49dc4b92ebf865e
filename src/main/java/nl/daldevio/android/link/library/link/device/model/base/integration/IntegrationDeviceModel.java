package nl.daldevio.android.link.library.link.device.model.base.integration;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;

/**
 * A device the hub reaches through another service (a "web_device"), such as the cleaner.
 */
public class IntegrationDeviceModel extends DeviceModel implements Serializable {
}
