package nl.daldevio.android.link.library.deviceconfig.wifi;

import java.io.Serializable;

/**
 * A Wi-Fi network the cleaner sees, with its signal strength from 0 to 100.
 */
public class WifiNetwork implements Serializable {

    private String name;
    private int strength;

    public String getName() {
        return name;
    }

    public int getStrength() {
        return strength;
    }
}
