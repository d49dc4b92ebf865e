package nl.daldevio.android.link.library.link.device.model.base;

import java.util.List;

/**
 * A model that completes itself from the hub's device list once that list is known.
 */
public interface DeviceResponseDataCollector {

    void collectDataFromResponse(List<DeviceModel> deviceModels);
}
