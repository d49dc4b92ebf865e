package nl.daldevio.android.cleaner.util.wifi;

/**
 * The phone's Wi-Fi: switched off, on without a network, or on and joined to a network.
 */
public enum WifiConnectionStateEnum {
    WIFI_OFF,
    WIFI_ON_NOT_CONNECTED,
    WIFI_ON_CONNECTED
}
