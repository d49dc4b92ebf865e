// Stand-in for the ESP-Touch library's Wi-Fi helper (see EsptouchTask), which no registry
// serves.
package com.espressif.iot.esptouch.demo_activity;

import android.content.Context;

public class EspWifiAdminSimple {

    public EspWifiAdminSimple(Context context) {
    }

    /**
     * The Wi-Fi name as EsptouchTask hands it over: the name the user picked, as given.
     */
    public String getWifiConnectedSsidAscii(String ssid) {
        return ssid;
    }
}
