// Stand-in for the ESP-Touch library (see EsptouchTask), which no registry serves.
package com.espressif.iot.esptouch;

/**
 * Told of each cleaner that answers while an EsptouchTask runs.
 */
public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
