/*
 * Sends one UDP request to a cleaner on the local Wi-Fi network and waits briefly for its reply.
 * requestLinkPassword wraps the cleaner's MAC-address bytes in a link-password command and
 * broadcasts it on port 25650 through sendRequest. It then hands the reply bytes to
 * CleanerLinkPasswordResult for parsing. The broadcast target is worked out once, when the class
 * loads, from the Wi-Fi DHCP address and netmask. A null result means no usable reply arrived, the
 * address couldn't be resolved, or the socket failed.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task.CleanerLinkPasswordResult;
import nl.daldevio.android.link.library.base.HostSetting;

/**
 * LocalCleanerComm is a utility for sending UDP messages to the cleaner locally.
 */
public class LocalCleanerComm
{
    private static final String TAG = "LocalCleanerComm";

    private static final byte CMD_GET_LINK_PASSWORD = (byte)0xA1;

    private static final int LOCAL_PORT = 25650;
    private static final int TIMEOUT_MS = 1000;

    /**
     * Computed once at class load, so later network changes aren't reflected here; call
     * getBroadcast again for a fresh value.
     */
    private static final String BROADCAST_ADDRESS = getBroadcast();

    public static String getBroadcast()
    {
        // This runs during class initialization, so the IPv4 preference is set before sendRequest
        // opens any socket.
        System.setProperty("java.net.preferIPv4Stack", "true");

        try
        {
            WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

            byte[] quads = new byte[4];
            // DhcpInfo holds the first octet in the lowest byte, so shifting from bit 0 upward
            // yields the octets in dotted order.
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

            // The toString of an address with no host name starts with '/', which substring(1)
            // removes.
            return InetAddress.getByAddress(quads).toString().substring(1);
        }
        catch (Exception e)
        {
            Log.e(TAG, "error getting broadcast", e);
            // Any failure, such as the Wi-Fi service or DHCP info being unavailable, falls back to
            // the all-ones broadcast.
            return "255.255.255.255";
        }
    }

    public static CleanerLinkPasswordResult requestLinkPassword(LocalCleaner toCleaner)
    {

        Log.d(TAG, "broadcast address = " + BROADCAST_ADDRESS);

        try
        {
            byte[] resultData = sendRequest(CMD_GET_LINK_PASSWORD, InetAddress.getByName(HostSetting.get(BROADCAST_ADDRESS)), toCleaner.getMacAddress(),
                                            (byte)0, true);
            return CleanerLinkPasswordResult.fromResponse(resultData);
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
            return null;
        }

    }


    public static byte[] sendRequest(byte cmd, InetAddress address, byte[] data,
                                 byte respCode, boolean broadcast) {
        byte[] dgBuf = null;
        // The socket binds to the fixed LOCAL_PORT. If the port is already bound, this throws
        // an IOException and the method returns null. It is closed however the request ends.
        try (DatagramSocket socket = new DatagramSocket(LOCAL_PORT)) {
            byte[] buffer;

            socket.setSoTimeout(TIMEOUT_MS);

            buffer = buildMessage(cmd, data);

            if (broadcast)
                socket.setBroadcast(broadcast);

            Log.i(TAG, String.format("Sending: [%s]", Hex.bytesToHex(buffer)));
            DatagramPacket txPkt = new DatagramPacket(buffer, buffer.length,
                    address, LOCAL_PORT);

            socket.send(txPkt);

            byte[] rxBuf = new byte[10];
            DatagramPacket rxPkt = new DatagramPacket(rxBuf, rxBuf.length);

            while (true) {
                try {
                    Log.i(TAG, "waiting for response");
                    socket.receive(rxPkt);

                    // Only replies whose first byte is the link-password command and whose second
                    // byte equals respCode are taken; other packets are logged and the wait
                    // repeats, each receive allowed TIMEOUT_MS.
                    if (CMD_GET_LINK_PASSWORD == rxBuf[0] &&
                            respCode == rxBuf[1]) {

                        // The leading command byte is dropped, so the status byte comes first; a
                        // 10-byte reply A1 00 plus eight bytes becomes nine bytes, status 00
                        // followed by an eight-byte password.
                        dgBuf = new byte[rxPkt.getLength() - 1];
                        System.arraycopy(rxPkt.getData(), rxPkt.getOffset() + 1, dgBuf, 0, rxPkt.getLength() - 1);

                        Log.i(TAG, String.format("Received: [%02X][%s]", cmd, Hex.bytesToHex(dgBuf)));

                        break;
                    } else {
                        Log.i(TAG, String.format("Received: [%s]", Hex.bytesToHex(rxPkt.getData())));
                    }
                } catch(SocketTimeoutException e) {
                    Log.w(TAG, "Hit timeout while waiting for response.");
                    break;
                }
            }
            socket.close();
        } catch(IOException e) {
            Log.e(TAG, "Encountered error: " + e.getMessage());
        }
        return dgBuf;
    }

    private static byte[] buildMessage(byte cmd, byte[] data) {
        byte[] buffer;

        buffer = new byte[1 + data.length];
        buffer[0] = cmd;
        System.arraycopy(data, 0, buffer, 1, data.length);

        return buffer;
    }
}
