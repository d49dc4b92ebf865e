// Stand-in for WifiUtils' 1.3 API, a Wi-Fi helper library that no registry serves: a small
// working replacement over WifiManager with the members the app calls, written from its callers.
// A scan asks WifiManager for one and hands on the results it broadcasts; a connect adds the
// network, enables it and reports whether the phone is on it before the timeout.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;

public class WifiUtils {

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScanResultsListener scanResultsListener;
    private String ssid;
    private String password;
    private long timeoutMillis = 30000;
    private ConnectionSuccessListener connectionSuccessListener;

    private WifiUtils(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener scanResultsListener) {
        this.scanResultsListener = scanResultsListener;
        return this;
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener connectionSuccessListener) {
        this.connectionSuccessListener = connectionSuccessListener;
        return this;
    }

    public void start() {
        if (scanResultsListener != null) {
            scan();
        } else if (ssid != null) {
            connect();
        }
    }

    private void scan() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                scanResultsListener.onScanResults(wifiManager.getScanResults());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            // no scan now: hand on the last results
            receiver.onReceive(context, null);
        }
    }

    private void connect() {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        // Always joins as a WPA-PSK network with the password given, unlike WifiUtils, which first
        // scans for the network and takes its security type from the scan result, so there open
        // and WEP networks are set up to match.
        configuration.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            connectionSuccessListener.isSuccessful(false);
            return;
        }
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isConnected()) {
                    finish(this, true);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        handler.postDelayed(() -> finish(receiver, false), timeoutMillis);
        wifiManager.reconnect();
        receiver.onReceive(context, null);
    }

    private boolean isConnected() {
        return wifiManager.getConnectionInfo() != null
                && ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID());
    }

    private void finish(BroadcastReceiver receiver, boolean success) {
        if (connectionSuccessListener == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        ConnectionSuccessListener listener = connectionSuccessListener;
        connectionSuccessListener = null;
        listener.isSuccessful(success);
    }
}
