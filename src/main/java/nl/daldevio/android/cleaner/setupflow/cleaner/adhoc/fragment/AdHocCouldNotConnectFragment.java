/*
 * Shows the error screen after the connection to the cleaner's setup network fails. When the
 * handler holds a WifiConfigurationResult, the screen explains the cause. onCreateView sets a
 * generic error text, then updateTexts swaps the description according to the last result;
 * onResume runs it again so the text follows the result stored at that moment. The Next button
 * clears the instructions-seen flag and the stored result before stepping back, so the
 * instructions count as unseen and the old error is not shown again.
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
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationResult;

public class AdHocCouldNotConnectFragment extends AdHocSetupBaseFragment {

    // tag
    private static final String TAG = "AdHocCouldNotConnectFragment";

    // button click listener
    private boolean errorSolved;
    private View.OnClickListener buttonOnClickListener = view -> {

        if (getAdHocSetupHandler() == null) {
            return;
        }

        // Both values are reset before back(), so the earlier screen already finds the cleared
        // state when it is shown.
        getAdHocSetupHandler().setInstructionsSeen(false);
        getAdHocSetupHandler().setLastWifiResult(null);
        getAdHocSetupHandler().back();

    };

    private View.OnClickListener wifiButtonClickListener = view -> {

        if (getAdHocSetupHandler() == null) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);

        getAdHocSetupHandler().setOpenedManualWifiSettings(true);

    };


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create the view
        View screenView = inflater.inflate(R.layout.fragment_setup_image_page, container, false);

        // find the views
        image = screenView.findViewById(R.id.setupImage);
        title = screenView.findViewById(R.id.setupTitle);
        description = screenView.findViewById(R.id.setupDescription);
        button = screenView.findViewById(R.id.setupButton);
        spinner = screenView.findViewById(R.id.setupProgressBar);

        // set a on-click listener for the button
        button.setOnClickListener(buttonOnClickListener);

        // update everything
        image.setImageResource(R.drawable.ic_cleaner_setup_error);
        title.setText(R.string.state_no_connection);
        description.setText(R.string.setup_cleaner_ad_hoc_connect_error_description);
        button.setText(R.string.next);

        // update texts
        updateTexts(getAdHocSetupHandler().getLastWifiResult());

        return screenView;

    }

    private void updateTexts(WifiConfigurationResult wifiResult) {

        // no result known, keep the generic description
        if (wifiResult == null) {
            return;
        }

        // Results without a case keep whatever description is currently shown.
        switch (wifiResult) {

            case ERROR_WIFI_NOT_ENABLED:

                description.setText(R.string.setup_ad_hoc_dialog_content_wifi_not_enable_error);
                break;

            case ERROR_WIFI_NOT_CONNECTED:

                description.setText(R.string.setup_ad_hoc_dialog_content_wifi_not_connected_error);
                break;

            case ERROR_WIFI_CONNECTED_TO_DEVICE:

                description.setText(R.string.setup_ad_hoc_dialog_content_wifi_connected_device_error);
                break;

            case ERROR_NETWORK_NOT_FOUND:

                // The setup network name is inserted with its quotation marks into the placeholder
                // of the string resource.
                description.setText(getString(R.string.setup_ad_hoc_dialog_content_network_not_found_error,
                        "\"CleanerSetup\""));
                break;

            case ERROR_FAILED_TO_CONNECT:

                description.setText(getString(R.string.setup_ad_hoc_dialog_content_failed_to_connect_error,
                        "\"CleanerSetup\""));
                break;

            case ERROR_DISCONNECTED_FROM_DEVICE:

                // Uses the same text as ERROR_WIFI_CONNECTED_TO_DEVICE.
                description.setText(R.string.setup_ad_hoc_dialog_content_wifi_connected_device_error);
                break;

        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // update texts
        updateTexts(getAdHocSetupHandler().getLastWifiResult());

    }
}
