/*
 * Guides the user to join the cleaner's setup network by hand through the system Wi-Fi settings.
 * The two buttons change roles according to the handler's opened-manual-settings flag. Before the
 * settings have been opened, the first button opens them and the second is hidden. Afterwards, the
 * first button reports that the network could not be found and the second reopens the settings.
 * onResume applies this every time the screen comes back, so returning from the settings swaps the
 * buttons.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

public class AdHocManualConnectFragment extends AdHocSetupBaseFragment {

    // tag
    private static final String TAG = "AdHocManualConnectFragment";

    private View.OnClickListener wifiButtonClickListener = view -> {

        if (getAdHocSetupHandler() == null) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);

        // Set after launching the settings, so the onResume that follows the user's return shows
        // the not-found option.
        getAdHocSetupHandler().setOpenedManualWifiSettings(true);

    };

    private View.OnClickListener notFoundListener = view -> {

        if (getAdHocSetupHandler() != null) {
            // Lets the handler decide the next step when the setup network cannot be found.
            getAdHocSetupHandler().adHocCleanerNotFound();
        }

    };


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create the view
        View screenView = inflater.inflate(R.layout.fragment_setup_image_page_two_buttons, container, false);

        // find the views
        image = screenView.findViewById(R.id.setupImage);
        title = screenView.findViewById(R.id.setupTitle);
        description = screenView.findViewById(R.id.setupDescription);
        button = screenView.findViewById(R.id.setupButton);
        // No listener is attached here; updateView does that from onResume, which follows view
        // creation.
        spinner = screenView.findViewById(R.id.setupProgressBar);

        // update everything
        image.setImageResource(R.drawable.ic_cleaner_setup_error);
        title.setText(R.string.setup_cleaner_manual_connect_title);
        description.setText(R.string.setup_cleaner_manual_connect_description);
        button.setText(R.string.setup_cleaner_manual_connect_wifi_settings_button);

        // Its visibility and listener depend on the flag, so both are set in updateView.
        secondButton = screenView.findViewById(R.id.setupSecondaryButton);

        return screenView;

    }

    private void updateView() {

        // Without a handler, the buttons keep their layout defaults and get no listeners.
        if (getAdHocSetupHandler() != null) {

            // if the wifi settings were not opened yet
            if (!getAdHocSetupHandler().openedManualWifiSettings()) {

                // let the first button open the wifi settings, and hide the second one
                button.setOnClickListener(wifiButtonClickListener);
                button.setText(R.string.setup_cleaner_manual_connect_wifi_settings_button);
                secondButton.setVisibility(View.GONE);

            } else {

                // offer reporting a missing network, with the wifi settings as second option
                button.setOnClickListener(notFoundListener);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setOnClickListener(wifiButtonClickListener);

                // update the button texts
                button.setText(R.string.setup_cleaner_manual_connect_could_not_find_network);
                secondButton.setText(R.string.setup_cleaner_manual_connect_wifi_settings_button);

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }
}
