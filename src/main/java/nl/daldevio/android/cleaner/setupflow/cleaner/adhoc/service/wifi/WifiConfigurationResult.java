package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

/**
 * Outcome sent by the service. Every value except CONNECTED and DISCONNECTED returns it to IDLE.
 */
public enum WifiConfigurationResult {
	ERROR_WIFI_NOT_ENABLED,
	ERROR_WIFI_NOT_CONNECTED,
	ERROR_WIFI_CONNECTED_TO_DEVICE,
	ERROR_NETWORK_NOT_FOUND,
	ERROR_FAILED_TO_CONNECT,
	ERROR_DISCONNECTED_FROM_DEVICE,
	ERROR_NETWORK_REAPPEARED, // Used when the CONFIG_WIFI_SSID reappears after disconnecting from the device while keep watching for it
	CONNECTED,
	DISCONNECTED
}
