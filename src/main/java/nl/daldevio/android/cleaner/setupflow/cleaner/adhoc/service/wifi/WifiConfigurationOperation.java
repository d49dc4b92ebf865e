package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

/**
 * The service's mode. IDLE stops the scan loop.
 */
public enum WifiConfigurationOperation {
	IDLE,
	MODE_CONNECT_TO_DEVICE,
	MODE_MAINTAIN_CONNECTIVITY,
	MODE_DISCONNECT_FROM_DEVICE,
	MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING // Implies that we should keep watching for the device
}
