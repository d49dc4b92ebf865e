/*
 * Shows the instructions for putting the cleaner into setup mode. On Next it marks them as seen
 * and moves the flow forward. When the host activity implements WifiConfigurationHandler, the
 * fragment registers itself on attach as that handler's WifiConfigurationListener, so Wi-Fi
 * configuration events reach this screen. A result hides the progress area and shows the button
 * again, and a timeout steps the flow back. Destroying the view switches the handler's pairing
 * mode off.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationHandler;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationListener;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationOperation;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationProgress;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationResult;

public class AdHocInstructionsFragment extends AdHocSetupBaseFragment implements WifiConfigurationListener {

    // tag
    private static final String TAG = "AdHocInstructionsFragment";

    private MaterialDialog.SingleButtonCallback goToLocationSettings = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            if (getActivity() != null) {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

        }
    };

    // button click listener
    private View.OnClickListener buttonOnClickListener = view -> {

        // Ignores taps once the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        // Stored before next(), so the handler already holds the flag when the flow moves on.
        adHocSetupHandler.setInstructionsSeen(true);
        next();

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
        progressLayout = screenView.findViewById(R.id.setupProgressLayout);
        spinner = screenView.findViewById(R.id.setupProgressBar);
        setupProgressDescription = screenView.findViewById(R.id.setupProgressDescription);

        // update everything
        setupProgressDescription.setText(R.string.setup_device_connecting_to_ad_hoc);
        button.setOnClickListener(buttonOnClickListener);
        image.setImageResource(R.drawable.ic_cleaner_setup_enable_setup_mode);
        title.setText(R.string.setup_cleaner_enable_setup_mode_title);
        description.setText(R.string.setup_cleaner_enable_setup_mode_description);
        button.setText(R.string.next);

        return screenView;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Runs on every view teardown, so pairing mode does not outlive this screen's view.
        adHocSetupHandler.setPairingMode(false);

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof WifiConfigurationHandler) {

            // configurationHandler is a field of the base fragment; the handler keeps this
            // fragment as its listener for results and timeouts.
            Log.d(TAG, "attached as listener");
            configurationHandler = (WifiConfigurationHandler) context;
            configurationHandler.setConfigurationListener(this);

        } else {

            // Without a handler, no results or timeouts reach this screen, so it never hides its
            // own progress area.
            Log.d(TAG, "not attached as listener, no handler");
        }
    }

    @Override
    public void onAttach(Activity activity) {

        // Repeats the Context overload for hosts that call the Activity variant. When both
        // overloads run, the same fragment is passed to setConfigurationListener both times.
        super.onAttach(activity);

        if (activity instanceof WifiConfigurationHandler) {

            Log.d(TAG, "attached as listener");
            configurationHandler = (WifiConfigurationHandler) activity;
            configurationHandler.setConfigurationListener(this);

        } else {

            Log.d(TAG, "not attached as listener, no handler");
        }

    }

    /**
     * Progress updates are ignored; only a result or a timeout changes this screen.
     */
    @Override
    public void onWifiConfigurationProgress(WifiConfigurationOperation operation, WifiConfigurationProgress progress) {

    }

    @Override
    public void onWifiConfigurationResult(WifiConfigurationOperation operation, WifiConfigurationResult result) {

        // Handles every operation and result the same way: the progress area is hidden and the
        // button comes back, whatever the outcome.
        progressLayout.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWifiConfigurationTimeout() {
        // Steps back through setupFlowHandler, not through adHocSetupHandler.
        setupFlowHandler.back();
    }

}
