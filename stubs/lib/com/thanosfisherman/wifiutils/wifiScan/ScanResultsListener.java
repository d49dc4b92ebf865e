// Stand-in for WifiUtils (see WifiUtils), which no registry serves.
package com.thanosfisherman.wifiutils.wifiScan;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanResultsListener {

    void onScanResults(List<ScanResult> scanResults);
}
