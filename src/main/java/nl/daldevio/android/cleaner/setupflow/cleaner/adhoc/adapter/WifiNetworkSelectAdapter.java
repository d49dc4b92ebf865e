/*
 * Fills a RecyclerView with Wi-Fi networks, inflating one row per network and letting
 * WifiNetworkSelectViewHolder fill each row. Every row gets the same click listener. The holder
 * tags each row view with its network, so that one listener can tell from the clicked view which
 * network was tapped. Replacing the list or the listener rebinds all rows.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;

public class WifiNetworkSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // tag
    private static final String TAG = "WifiNetworkSelectAdapter";

    // data
    private Context context;
    /**
     * Kept by reference, not copied, so changes made to it elsewhere appear only after a notify
     * call. It must not be null, because getItemCount reads its size.
     */
    private List<WifiNetwork> wifiNetworkList;
    private View.OnClickListener onClickListener;

    public WifiNetworkSelectAdapter(Context context, List<WifiNetwork> wifiNetworkList, View.OnClickListener onClickListener) {

        this.context = context;
        this.wifiNetworkList = wifiNetworkList;
        this.onClickListener = onClickListener;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve.
        View viewCard = LayoutInflater.from(context).inflate(R.layout.list_row_wifi_network, parent, false);
        return new WifiNetworkSelectViewHolder(viewCard);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates this holder type, so the check always holds here
        // and simply guards the cast.
        if (holder instanceof WifiNetworkSelectViewHolder) {

            WifiNetwork wifiNetwork = wifiNetworkList.get(position);

            WifiNetworkSelectViewHolder wifiNetworkSelectHolder = ((WifiNetworkSelectViewHolder) holder);
            wifiNetworkSelectHolder.update(wifiNetwork, onClickListener);

        }
    }

    @Override
    public int getItemCount() {
        return wifiNetworkList.size();
    }

    // getters and setters

    public List<WifiNetwork> getWifiNetworkList() {
        return wifiNetworkList;
    }

    public void setWifiNetworkList(List<WifiNetwork> wifiNetworkList) {
        this.wifiNetworkList = wifiNetworkList;
        // A full refresh: every row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Rows keep the old listener until they are rebound, so a full refresh is forced.
        notifyDataSetChanged();
    }
}
