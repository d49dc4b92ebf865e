package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

/**
 * Step within an operation; reset to IDLE when connecting starts.
 */
public enum WifiConfigurationProgress {
	IDLE,
	// Only applicable when connecting
	CONNECT_SCANNING,
	CONNECT_CONNECTING,
	CONNECT_CONNECTED,
	// Only applicable when disconnecting
	DISCONNECT_DISCONNECTING,
	DISCONNECT_RECONNECTING,
	DISCONNECT_RECONNECTED
}
