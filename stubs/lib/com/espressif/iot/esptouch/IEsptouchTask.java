// Stand-in for the ESP-Touch library (see EsptouchTask), which no registry serves.
package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Hands the Wi-Fi name and password to a cleaner that is not on the network yet and collects the
 * answers of the cleaners that joined.
 */
public interface IEsptouchTask {

    void setEsptouchListener(IEsptouchListener esptouchListener);

    /**
     * Blocks until expectTaskResultCount cleaners answered (0: until interrupted or timed out).
     * The list is never empty.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
