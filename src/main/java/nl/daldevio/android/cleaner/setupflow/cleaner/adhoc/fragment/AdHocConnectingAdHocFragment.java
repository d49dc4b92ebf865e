/*
 * Shows a fixed progress screen while the phone connects to the cleaner's own setup network. It
 * inflates the shared progress layout, stores the views in the base fragment's fields and sets a
 * fixed image, title, description and progress text. Nothing on this screen changes after
 * creation, and it registers no listeners.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

public class AdHocConnectingAdHocFragment extends AdHocSetupBaseFragment {

    // tag
    private static final String TAG = "AdHocConnectingAdHocFragment";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create the view
        View screenView = inflater.inflate(R.layout.fragment_setup_image_page_progress, container, false);

        // find the views
        image = (ImageView) screenView.findViewById(R.id.setupImage);
        title = (TextView) screenView.findViewById(R.id.setupTitle);
        description = (TextView) screenView.findViewById(R.id.setupDescription);
        // The button is looked up but gets no listener or text here, so it keeps what the layout
        // gives it.
        button = (Button) screenView.findViewById(R.id.setupButton);
        progressLayout = screenView.findViewById(R.id.setupProgressLayout);
        spinner = (ProgressBar) screenView.findViewById(R.id.setupProgressBar);
        setupProgressDescription = screenView.findViewById(R.id.setupProgressDescription);

        // update
        setupProgressDescription.setText(R.string.setup_device_connecting_to_ad_hoc);
        image.setImageResource(R.drawable.ic_cleaner_setup_connecting_to_cleaner);
        title.setText(R.string.setup_cleaner_ad_hoc_connecting_title);
        description.setText(R.string.setup_cleaner_ad_hoc_connecting_description);

        return screenView;

    }

}
