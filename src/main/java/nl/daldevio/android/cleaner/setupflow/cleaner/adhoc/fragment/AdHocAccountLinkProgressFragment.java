/*
 * Shows the progress screen while the cleaner is given Wi-Fi credentials and linked to the
 * account. onCreateView inflates the shared progress layout, stores its views in fields inherited
 * from AdHocSetupBaseFragment and sets the first progress text. updateTextForStatus then maps each
 * AdHocDeviceLinkServiceStatus it receives to one of three phase texts: exchanging data,
 * connecting to Wi-Fi, or linking to the account.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink.AdHocDeviceLinkServiceStatus;

public class AdHocAccountLinkProgressFragment extends AdHocSetupBaseFragment {

    // tag
    private static final String TAG = "AdHocAccountLinkProgressFragment";

    // handler
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopRequest = false;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create the view
        View screenView = inflater.inflate(R.layout.fragment_setup_image_page_progress, container, false);

        // find the views
        image = (ImageView) screenView.findViewById(R.id.setupImage);
        title = (TextView) screenView.findViewById(R.id.setupTitle);
        description = (TextView) screenView.findViewById(R.id.setupDescription);
        button = (Button) screenView.findViewById(R.id.setupButton);
        progressLayout = screenView.findViewById(R.id.setupProgressLayout);
        spinner = (ProgressBar) screenView.findViewById(R.id.setupProgressBar);
        setupProgressDescription = screenView.findViewById(R.id.setupProgressDescription);

        // update
        setupProgressDescription.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_status_connect_data);
        image.setImageResource(R.drawable.ic_cleaner_setup_connecting_to_wifi_and_account);
        title.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_title);
        description.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_description);

        return screenView;

    }

    public void updateTextForStatus(AdHocDeviceLinkServiceStatus status) {

        // Returns when the fragment is detached, so a status that arrives late does not touch a
        // screen that is gone.
        if (getContext() == null) {
            return;
        }

        // onCreateView assigns description and setupProgressDescription together. A non-null
        // description is therefore taken to mean the progress text view exists as well.
        if (description != null) {

            // Any status without a case leaves the current text as it is. For example,
            // WAIT_FOR_CLEANER_TO_CONNECT shows the Wi-Fi text and LINK_SUCCEEDED shows the
            // account text.
            switch (status) {

                case READY:
                case GET_LINK_CHALLENGE_RESPONSE:
                case GET_CONFIG_HANDSHAKE:

                    setupProgressDescription.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_status_connect_data);
                    break;

                case SEND_WIFI_CREDENTIALS_TO_DEVICE:
                case WAIT_FOR_CLEANER_TO_CONNECT:

                    setupProgressDescription.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_status_connect_wifi);
                    break;

                case LINKING_DEVICE_TO_ACCOUNT:
                case LINK_SUCCEEDED:

                    setupProgressDescription.setText(R.string.setup_cleaner_ad_hoc_link_cleaner_status_connect_account);
                    break;

            }

        }

    }

}
