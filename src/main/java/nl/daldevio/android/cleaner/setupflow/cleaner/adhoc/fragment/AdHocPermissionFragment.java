/*
 * Holds the ad-hoc setup at a location gate. On every resume it asks the shared handler whether
 * location permission is granted and whether the phone's location setting is correct. While the
 * setting is wrong, the button opens the system location settings. While only the permission is
 * missing, the button asks the handler to request it. Because the check runs again whenever the
 * fragment resumes, the text and the button's action follow whatever the user changed elsewhere.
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

/**
 * {@link Fragment} to get permissions
 */
public class AdHocPermissionFragment extends AdHocSetupBaseFragment {

    private static final String TAG = AdHocPermissionFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_image_page, container, false);
        image = (ImageView) view.findViewById(R.id.setupImage);
        title = (TextView) view.findViewById(R.id.setupTitle);
        description = (TextView) view.findViewById(R.id.setupDescription);
        button = (Button) view.findViewById(R.id.setupButton);
        progressLayout = view.findViewById(R.id.setupProgressLayout);
        spinner = (ProgressBar) view.findViewById(R.id.setupProgressBar);
        setupProgressDescription = (TextView) view.findViewById(R.id.setupProgressDescription);

        setupProgressDescription.setText(R.string.setup_device_connecting_to_ad_hoc);
        image.setImageResource(R.drawable.ic_cleaner_setup_location_permission_needed);
        button.setText(R.string.next);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * The views change only while the flow cannot continue: the permission is missing or the
     * phone's location is off.
     */
    private void updateView() {
        if (!canContinue()) {
            // Location being off is checked first, so when both problems exist the user is sent to
            // the settings before being asked for the permission.
            if (!phoneLocationSettingsCorrect()) {
                title.setText(R.string.setup_cleaner_location_permission_title);
                description.setText(R.string.setup_cleaner_location_disabled);
                button.setOnClickListener(goToLocationSettings);
            } else {
                title.setText(R.string.setup_cleaner_location_permission_title);
                description.setText(R.string.setup_cleaner_location_permission_description);
                button.setOnClickListener(requestPermission);
            }
        }
    }

    private View.OnClickListener goToLocationSettings = view -> {
        if (getActivity() != null) {
            // Nothing waits for a result here. Coming back from the settings screen resumes this
            // fragment, which evaluates the state again.
            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    };

    private boolean haveLocationAccess() {
        return getAdHocSetupHandler().haveLocationPermission();
    }

    private boolean phoneLocationSettingsCorrect() {
        return getAdHocSetupHandler().haveCorrectPhoneSettings();
    }

    private boolean canContinue() {
        return haveLocationAccess() && phoneLocationSettingsCorrect();
    }

    private View.OnClickListener requestPermission = view -> {
        // The state is checked again on click because it can change after updateView chose this
        // listener, for example when the permission is granted in the system prompt. In that case
        // the instructions are marked as seen and the flow advances instead of asking again.
        if (canContinue()) {
            adHocSetupHandler.setInstructionsSeen(true);
            next();
        } else {
            adHocSetupHandler.checkLocationPermission();
        }
    };
}
