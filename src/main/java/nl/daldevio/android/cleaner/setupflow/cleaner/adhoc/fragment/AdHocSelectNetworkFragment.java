/*
 * Shows the Wi-Fi networks that the cleaner reports over its ad-hoc configuration network and lets
 * the user pick one. Each resume calls AdHocUtil.bindToWifi and starts fetching the list
 * repeatedly. Each reply replaces the adapter's contents and hides the loading view once a list
 * exists. Picking a network, or pressing the button, first checks that the phone is still on the
 * cleaner's configuration SSID. A pick stores the network in the shared handler and resumes setup,
 * while the button offers a retry dialog. Pausing cancels queued fetches and then calls
 * unbindWifi.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.AdHocUtil;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.adapter.WifiNetworkSelectAdapter;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.CleanerWifiConfigurationService;
import nl.daldevio.android.cleaner.util.ViewAnimationHelper;
import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequestHandler;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;

/**
 * {@link Fragment} to select your wifi network
 */
public class AdHocSelectNetworkFragment extends AdHocSetupBaseFragment {

    private static final String TAG = AdHocSelectNetworkFragment.class.getSimpleName();

    private Toolbar toolbar;
    private RecyclerView wifiList;
    private WifiNetworkSelectAdapter adapter;
    private View loadingView;
    /**
     * Stays null until the first successful reply. updateView uses null versus non-null to decide
     * whether the loading view is shown.
     */
    private List<WifiNetwork> wifiNetworkList;
    /**
     * Both reply paths share this handler and clear it before posting, so at most one delayed
     * fetch is queued at any time.
     */
    private Handler pollHandler = new Handler(Looper.getMainLooper());

    private View.OnClickListener wifiNetworkClickListener = view -> {
        if (view.getTag() != null && view.getTag() instanceof WifiNetwork) {
            String currentWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            if (currentWifi.equals(CleanerWifiConfigurationService.CONFIG_WIFI_SSID)) {
                adapter.setOnClickListener(null);
                showLoadingProgress(null,   getString(R.string.loading));
                adHocSetupHandler.setWifiNetwork((WifiNetwork) view.getTag());
                adHocSetupHandler.resumeSetup();
            } else {
                showLostConnectionMessageDialog();
            }
        }
    };

    private View.OnClickListener buttonClickListener = view -> {
        // The button stays unclickable until the dialog is cancelled or a fetch reply arrives. Any
        // reply re-enables it, including one from the running poll.
        disableClickButton(button);
        String currentWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        if (currentWifi.equals(CleanerWifiConfigurationService.CONFIG_WIFI_SSID)) {
            showMessageDialog(
                    getString(R.string.setup_device_select_wifi_button),
                    getString(R.string.setup_device_select_wifi_dialog_content),
                    getString(R.string.dialog_retry),
                    getString(R.string.dialog_cancel),
                    this.getWifiNetworkListRetry,
                    this.cancelDialogMessage
            );
        } else {
            enableClickButton(button);
            showLostConnectionMessageDialog();
        }
    };

    /**
     * Runs from the dialog's positive button. It starts a fetch at once, alongside the poll
     * already running, or shows the lost-connection dialog if the phone has left the configuration
     * network.
     */
    private MaterialDialog.SingleButtonCallback getWifiNetworkListRetry = (dialog, which) -> {
        String currentWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        Log.d(TAG, "currentWifi =" + currentWifi);
        if (currentWifi.equals(CleanerWifiConfigurationService.CONFIG_WIFI_SSID)) {
            getWifiNetworkList();
        } else {
            enableClickButton(button);
            showLostConnectionMessageDialog();
        }
    };

    private MaterialDialog.SingleButtonCallback cancelDialogMessage = (dialog, which) -> {
        enableClickButton(button);
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_cleaner_ad_hoc_select_wifi_network, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        loadingView = view.findViewById(R.id.loadingLayout);
        wifiList = (RecyclerView) view.findViewById(R.id.wifiList);
        button = (Button) view.findViewById(R.id.wifiButton);

        button.setOnClickListener(buttonClickListener);

        adapter = new WifiNetworkSelectAdapter(getActivity(), new ArrayList<>(), wifiNetworkClickListener);
        wifiList.setAdapter(adapter);
        wifiList.setLayoutManager(layoutManager);
        wifiList.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new polling chain. updateView runs straight away, so the loading
        // view is shown until the first reply whenever no list has been received yet.
        AdHocUtil.bindToWifi(getContext());
        getWifiNetworkList();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The queued fetch is cancelled before unbinding. A reply still in flight does not
        // schedule another fetch, because isResumed is already false by then.
        pollHandler.removeCallbacksAndMessages(null);
        AdHocUtil.unbindWifi(getContext());
    }

    private void updateView() {
        toolbar.setNavigationIcon(R.drawable.ic_cross_small);
        // Before the first reply the list is null, so the target is VISIBLE; after it, the target
        // is GONE. An empty reply still produces a non-null list and hides the loading view.
        final int newVisibility = wifiNetworkList != null ? View.GONE : View.VISIBLE;
        // The fade is posted only when the visibility really changes, so the repeated updates from
        // polling do not replay the animation.
        if (loadingView != null && newVisibility != loadingView.getVisibility()) {
            Runnable fadeOutAnimation = new Runnable() {
                @Override
                public void run() {
                    ViewAnimationHelper.fadeViewBetweenVisibleAndGone(loadingView, newVisibility);
                }
            };
            loadingView.post(fadeOutAnimation);
        }
    }

    private void getWifiNetworkList() {
        String currentWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        Log.d(TAG, "currentWifi =" + currentWifi);

        // This polls. A success schedules the next request after 1000 ms and an error after 500
        // ms, in place of any pending one. The chain stops when the fragment is paused.
        ConfigurationRequestHandler.getWifiNetworkList(
            networks -> {
                Log.d(TAG, "Response wifi network list: " + wifiNetworkList);
                enableClickButton(button);
                // Each reply replaces the field with that reply's array rather than merging it
                // into the previous list.
                wifiNetworkList = Arrays.asList(networks);
                adapter.setWifiNetworkList(wifiNetworkList);
                updateView();
                // This check keeps a reply that arrives after onPause from restarting the poll.
                // Clearing queued callbacks first keeps a single pending fetch even when replies
                // from a retry and from the poll overlap.
                if (isResumed()) {
                    pollHandler.removeCallbacksAndMessages(null);
                    pollHandler.postDelayed(() -> {
                        getWifiNetworkList();
                    }, 1000);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error getWifiNetworkList: " + error);
                    enableClickButton(button);
                    if (error != null && error.networkResponse != null) {
                        Log.d(TAG, "STATUS CODE ERROR getWifiNetworkList: " + error.networkResponse.statusCode);
                    }
                    if (isResumed()) {
                        pollHandler.removeCallbacksAndMessages(null);
                        pollHandler.postDelayed(() -> {
                            getWifiNetworkList();
                        }, 500);
                    }
                }
            });
    }
}
