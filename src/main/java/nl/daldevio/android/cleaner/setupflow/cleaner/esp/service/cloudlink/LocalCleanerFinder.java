/*
 * Scans the local network for cleaners on a background thread for 25 seconds. It repeatedly
 * broadcasts a one-byte discovery command to UDP port 25650 and collects the replies. Each
 * matching reply becomes a LocalCleaner, which is published as progress at once and added to an
 * ordered set. When the scan ends the set is returned as a list, which onPostExecute stores for
 * getFinalCleanerList. An I/O error ends the scan and yields null.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.daldevio.android.link.library.base.HostSetting;

/**
 * LocalCleanerFinder is a utility for finding LOCAL cleaners.
 */
public class LocalCleanerFinder extends AsyncTask<Integer, LocalCleaner, List<LocalCleaner>>
{
    private static final String TAG = "LocalCleanerFinder";

    private static final byte CMD_DISCOVER_DEVICE = (byte)0xA0;

    private static final int LOCAL_PORT = 25650;


    private List<LocalCleaner> finalCleanerList = new ArrayList<>();



    static InetAddress getBroadcastAddress() throws IOException
    {
        // Always targets the all-ones broadcast, unlike the subnet broadcast LocalCleanerComm
        // computes; it is resolved again before every send.
        return InetAddress.getByName(HostSetting.get("255.255.255.255"));
    }



    @Override
    public List<LocalCleaner> doInBackground(Integer... params)
    {
        List<LocalCleaner> cleaners = null;

        byte[] txBuf = { CMD_DISCOVER_DEVICE };

        // The first parameter is required and is compared with a signed reply byte, so only values
        // from -128 to 127 can ever match.
        int language = (params[0]);

        // The socket is bound to an ephemeral port. Replies to the discovery broadcast come
        // back to this port. It is closed however the scan ends.
        try (DatagramSocket socket = new DatagramSocket()) {

            Log.d(TAG, "Starting discovery requests");

            Set<LocalCleaner> cleanerSet = new LinkedHashSet<>();

            socket.setBroadcast(true);

            long startTimeMillis = System.currentTimeMillis();
            int count = 0;

            /*
             * Send a discovery request, then listen for up to 5 seconds
             * (until nothing arrives for 500 ms) before sending the next one.
             * Do this for a total of 25 seconds
             */
            while(System.currentTimeMillis() - startTimeMillis < 25000) {

                DatagramPacket txPkt = new DatagramPacket(txBuf, txBuf.length,
                        getBroadcastAddress(), LOCAL_PORT);

                socket.send(txPkt);
                count++;

                long receiveStartMillis = System.currentTimeMillis();

                // The inner loop ends after 5 seconds or at the first 500 ms without a packet;
                // with no replies a new request goes out about every 500 ms, roughly 50 in 25
                // seconds.
                while (System.currentTimeMillis() - receiveStartMillis < 5000) {

                    try {

                        byte[] rxBuf = new byte[10];
                        DatagramPacket rxPkt = new DatagramPacket(rxBuf, rxBuf.length);

                        socket.setSoTimeout(500);
                        socket.receive(rxPkt);

                        // A reply counts only if byte 0 echoes the discovery command and byte 2
                        // equals the requested language; the sender address and bytes 4 to 9 build
                        // the cleaner.
                        if (CMD_DISCOVER_DEVICE == rxBuf[0]
                                && language == (rxBuf[2])) {
                            LocalCleaner cleaner = new LocalCleaner(
                                    rxPkt.getAddress(), Arrays.copyOfRange(
                                    rxBuf, 4, 10));

                            // Repeated replies are published again, but the set keeps one entry
                            // per cleaner, as far as LocalCleaner equality allows, in first-seen
                            // order.
                            cleanerSet.add(cleaner);

                            publishProgress(cleaner);
                        }

                    } catch (SocketTimeoutException e) { /* Nothing to receive
                                                        at the moment (that's
                                                        ok)
                                                        Leave the loop and
                                                        continue with a
                                                        new request. */
                        break;
                    }
                }
            }

            Log.d(TAG, "Sent " + count + " discovery requests in 25 seconds");
            cleaners = new ArrayList<>(cleanerSet);
            finalCleanerList = cleaners;

        } catch(IOException e) {
            Log.e(TAG, "Encountered error while scanning for devices: " + e.getMessage());
        }
        return cleaners;
    }

    @Override
    protected void onPostExecute(List<LocalCleaner> cleaners) {
        super.onPostExecute(cleaners);
        // Overwrites the list that doInBackground also sets, so after an I/O error it becomes
        // null.
        finalCleanerList = cleaners;
        Log.d(TAG, "Found: " + (cleaners!=null?cleaners.size():0) + " cleaners");
    }

    public List<LocalCleaner> getFinalCleanerList() {
        return finalCleanerList;
    }

    public void setFinalCleanerList(List<LocalCleaner> finalCleanerList) {
        this.finalCleanerList = finalCleanerList;
    }
}
