// Stand-in for the ESP-Touch library, a device protocol that no registry serves: a small
// replacement with the members the app calls, written from its callers. It broadcasts the Wi-Fi
// name and password from UDP port 18266 to port 7001 as [ssid length][ssid][password length]
// [password] (UTF-8) every half second, and a cleaner that got them answers to port 18266 with
// its 6-byte MAC and its 4-byte IPv4 address. The broadcast address is read through HostSetting.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.daldevio.android.link.library.base.HostSetting;

public class EsptouchTask implements IEsptouchTask {

    public static final int LISTEN_PORT = 18266;
    public static final int TARGET_PORT = 7001;
    private static final long TIMEOUT_MS = 60000;

    private final byte[] handOver;
    private IEsptouchListener listener;
    private volatile boolean interrupted;

    /**
     * apBssid and context are ignored in this stub, while the ESP-Touch library also encodes the
     * AP's BSSID into what it broadcasts.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String text : new String[]{apSsid, apPassword}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        handOver = out.toByteArray();
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> answered = new HashSet<>();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try (DatagramSocket socket = new DatagramSocket(LISTEN_PORT)) {
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            InetAddress target = InetAddress.getByName(HostSetting.get("255.255.255.255"));
            byte[] rxBuf = new byte[10];
            while (!interrupted && System.currentTimeMillis() < end
                    && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                socket.send(new DatagramPacket(handOver, handOver.length, target, TARGET_PORT));
                DatagramPacket rxPkt = new DatagramPacket(rxBuf, rxBuf.length);
                try {
                    socket.receive(rxPkt);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (rxPkt.getLength() != 10) {
                    continue;
                }
                StringBuilder bssid = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    bssid.append(String.format("%02x", rxBuf[i]));
                }
                if (answered.add(bssid.toString())) {
                    Result result = new Result(true, false, bssid.toString(),
                            InetAddress.getByAddress(Arrays.copyOfRange(rxBuf, 6, 10)));
                    results.add(result);
                    if (listener != null) {
                        listener.onEsptouchResultAdded(result);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (results.isEmpty()) {
            results.add(new Result(false, interrupted, null, null));
        }
        return results;
    }

    private static class Result implements IEsptouchResult {

        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress inetAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
