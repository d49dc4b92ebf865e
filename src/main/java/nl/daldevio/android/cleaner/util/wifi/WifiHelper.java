package nl.daldevio.android.cleaner.util.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Reads the phone's Wi-Fi state and the network it is joined to, for the cleaner set-up.
 */
public class WifiHelper {
    private final WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True where Android asks for the location permission at run time; the name of the joined
     * network is only readable with it.
     */
    public boolean apiCheckRequestLocationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when the phone's location setting is on, which newer Android needs before it gives the
     * network's name.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public WifiConnectionStateEnum getWifiConnectionState() {
        if (!wifiManager.isWifiEnabled()) {
            return WifiConnectionStateEnum.WIFI_OFF;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network is joined.
        return info != null && info.getNetworkId() != -1 ? WifiConnectionStateEnum.WIFI_ON_CONNECTED : WifiConnectionStateEnum.WIFI_ON_NOT_CONNECTED;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The joined network's name without the double quotes Android puts around it, or null when
     * no network is joined.
     */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The joined access point's MAC address as Android gives it, with colons
     * ("aa:bb:cc:dd:ee:ff"), or null.
     */
    public String getWifiConnectedBssid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null ? info.getBSSID() : null;
    }
}
