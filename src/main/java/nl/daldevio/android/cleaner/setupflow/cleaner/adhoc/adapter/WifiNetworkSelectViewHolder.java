/*
 * Holds the views of one Wi-Fi network row and fills them from a WifiNetwork. It tags the row view
 * with the network so a listener shared by all rows can tell which row was clicked.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;

public class WifiNetworkSelectViewHolder extends RecyclerView.ViewHolder {

    public View parent;
    public TextView name;

    private ImageView icon;

    public WifiNetworkSelectViewHolder(View parent) {
        super(parent);

        this.parent = parent;

        // find the views
        this.name = parent.findViewById(R.id.wifiNetworkName);
        this.icon = parent.findViewById(R.id.wifiNetworkIcon);

    }

    public void update(WifiNetwork network, View.OnClickListener onClickListener) {

        // set the tag of the parent view to the wifi network object
        parent.setTag(network);

        // update
        name.setText(network.getName());
        parent.setOnClickListener(onClickListener);

        // pick the icon matching the signal strength
        if (network.getStrength() >= 66) {
            icon.setImageResource(R.drawable.ic_wifi_strong);
        } else if (network.getStrength() >= 33) {
            icon.setImageResource(R.drawable.ic_wifi_average);
        } else {
            icon.setImageResource(R.drawable.ic_wifi_weak);
        }

    }

}
