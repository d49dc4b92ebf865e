/*
 * Runs an EspTouch provisioning round on whatever thread executes run(), sending the given
 * network's SSID, BSSID and password to nearby devices. run() builds the EsptouchTask, blocks on
 * executeForResults, then maps the first result to a search state. The inner listener stores the
 * latest result, which getResult() exposes, and interrupts the task once a successful result
 * arrives. cancel() can be called from another thread to interrupt the running task and reset the
 * state to READY.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect;

import android.content.Context;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

public class EspTouchConnectRunnable implements Runnable {

    /**
     * Held only while the EsptouchTask is built and given its listener in run().
     */
    private final Object mLock = new Object();
    EspSearchStateEnum searchState;
    boolean isSearching = false;

    private IEsptouchTask mEsptouchTask;
    private EspWifiAdminSimple mWifiAdmin;

    private Context context;
    private IEsptouchResult result;

    private String ssid;
    private String bssid;
    private String password;


    public EspTouchConnectRunnable(Context context, String ssid, String bssid, String password){
        this.context = context;
        this.mWifiAdmin = new EspWifiAdminSimple(context);
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    /**
     * Receives every result, including the final one that run() passes in by hand. A
     * non-cancelled, successful result interrupts the task so it stops searching for more devices.
     * A null input clears the stored result.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            EspTouchConnectRunnable.this.result = result;

            if (result != null && !result.isCancelled() && result.isSuc() ) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }
    };


    /**
     * Interrupts the task only if run() has already created it. Passing null to the listener
     * clears getResult().
     */
    public void cancel() {
        isSearching = false;
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }

        searchState = EspSearchStateEnum.READY;
        myListener.onEsptouchResultAdded(null);
    }

    @Override
    public void run() {
        isSearching = true;

        searchState = EspSearchStateEnum.SEARCHING;
        synchronized (mLock) {
            // The configured SSID goes through the Wi-Fi helper instead of straight into the task,
            // unlike the BSSID and password.
            String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(this.ssid);
            String apBssid = this.bssid;
            String apPassword = this.password;

            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, this.context);
            mEsptouchTask.setEsptouchListener(myListener);
        }
        List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(0);
        // The task is interrupted even when it has already finished, so it is stopped before the
        // outcome is read.
        mEsptouchTask.interrupt();
        isSearching = false;

        // Only the first result decides the state; the list size only separates one device found
        // from several.
        IEsptouchResult result = resultList.get(0);
        if (!result.isCancelled()) {
            if (result.isSuc()) {
                if(resultList.size() == 1){
                    searchState = EspSearchStateEnum.CLEANER_FOUND;
                }else{
                    searchState = EspSearchStateEnum.CLEANERS_FOUND;
                }
                myListener.onEsptouchResultAdded(result);
            }else{
                searchState = EspSearchStateEnum.NO_CLEANERS_FOUND;
                myListener.onEsptouchResultAdded(result);
            }
        }else{
            // A cancelled first result, for example after cancel(), returns the state to READY and
            // clears the stored result.
            searchState = EspSearchStateEnum.READY;
            myListener.onEsptouchResultAdded(null);
        }
    }

    public IEsptouchResult getResult() {
        return result;
    }

    public void setResult(IEsptouchResult result) {
        this.result = result;
    }
}
