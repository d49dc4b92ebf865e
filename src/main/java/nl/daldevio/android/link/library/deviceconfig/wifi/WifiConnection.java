package nl.daldevio.android.link.library.deviceconfig.wifi;

/**
 * The Wi-Fi network the cleaner is to join, sent as the body of a WifiConnectRequest.
 */
public class WifiConnection {

    private String ssid;
    private String password;

    public WifiConnection(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
