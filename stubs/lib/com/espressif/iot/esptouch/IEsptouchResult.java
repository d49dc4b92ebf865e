// Stand-in for the ESP-Touch library (see EsptouchTask), which no registry serves.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * One outcome of an EsptouchTask: a cleaner that answered (its MAC as BSSID, in hex, and its
 * address), or no answer (not successful), or a task interrupted before any answer (cancelled).
 */
public interface IEsptouchResult {

    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
