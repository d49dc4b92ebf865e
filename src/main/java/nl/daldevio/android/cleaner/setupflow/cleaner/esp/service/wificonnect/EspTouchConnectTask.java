/*
 * Provides the AsyncTask form of the EspTouch search in EspTouchConnectRunnable, with a listener
 * supplied by the caller instead of an internal one. onPreExecute marks the search as running.
 * doInBackground builds and runs the EsptouchTask off the main thread. onPostExecute then turns
 * the first result into a search state and reports it to the listener. cancel() interrupts a task
 * that has started and reports null to the listener.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect;

import android.content.Context;
import android.os.AsyncTask;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

@Deprecated
public class EspTouchConnectTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

    private final Object mLock = new Object();
    EspSearchStateEnum searchState;
    boolean isSearching = false;
    /**
     * The same listener receives results from the EsptouchTask during the search and the outcome
     * from onPostExecute, so it can be called more than once per run.
     */
    private IEsptouchListener myListener;
    private IEsptouchTask mEsptouchTask;
    private EspWifiAdminSimple mWifiAdmin;
    private Context context;

    public EspTouchConnectTask(IEsptouchListener listener, Context context){
        this.myListener = listener;
        this.context = context;
        this.mWifiAdmin = new EspWifiAdminSimple(context);
    }

    /**
     * This cancel() does not call AsyncTask.cancel(); it only interrupts the EsptouchTask, so
     * onPostExecute still runs and sees a cancelled result.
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
    protected void onPreExecute() {
        isSearching = true;
        searchState = EspSearchStateEnum.SEARCHING;
    }

    // params: ssid, bssid, password
    @Override
    protected List<IEsptouchResult> doInBackground(String... params) {
        synchronized (mLock) {
            String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
            String apBssid = params[1];
            String apPassword = params[2];

            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, this.context);
            mEsptouchTask.setEsptouchListener(myListener);
        }
        // Blocks the background thread until the EsptouchTask returns its result list.
        return mEsptouchTask.executeForResults(0);
    }

    @Override
    protected void onPostExecute(List<IEsptouchResult> esptouchResultList) {
        isSearching = false;

        // Runs on the main thread. As in the runnable, only the first result decides the state:
        // for example, two successful results give CLEANERS_FOUND and pass the first one to the
        // listener.
        IEsptouchResult result = esptouchResultList.get(0);
        if (!result.isCancelled()) {
            if (result.isSuc()) {
                if(esptouchResultList.size() == 1){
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
            searchState = EspSearchStateEnum.READY;
            myListener.onEsptouchResultAdded(null);
        }
    }
}
