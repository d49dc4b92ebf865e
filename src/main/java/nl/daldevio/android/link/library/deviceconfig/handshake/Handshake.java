package nl.daldevio.android.link.library.deviceconfig.handshake;

/**
 * What the cleaner's set-up interface answers on its base URL: the cleaner's MAC address.
 */
public class Handshake {

    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }
}
