/*
 * Shows the app's icon, full name and version, plus a close button that acts like the back key.
 * Views are looked up once in onCreateView and filled on every onResume through updateView. The
 * version text comes from the installed package info, which needs the hosting activity.
 */
package nl.daldevio.android.cleaner.settings.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

/**
 * Fragment that shows some information about the app, version etc.
 *
 * Layout: fragment_settings_about.xml
 */
public class SettingsAboutFragment extends Fragment {

    private static final String TAG = SettingsAboutFragment.class.getSimpleName();

    private ImageView appImage, backButton;
    private TextView appName, appVersion;

    public SettingsAboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        // These fields are dereferenced in updateView, so the lookups must happen before onResume.
        appImage = (ImageView) view.findViewById(R.id.appImage);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        appName = (TextView) view.findViewById(R.id.appName);
        appVersion = (TextView) view.findViewById(R.id.appVersion);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    /**
     * Called from onResume, update the view
     */
    private void updateView() {

        // Without an activity there is no package manager or back navigation, so the view stays as
        // inflated.
        if(getActivity() != null) {

            appImage.setImageResource(R.drawable.ic_app_icon_large);

            appName.setText(R.string.app_name_full);

            appVersion.setText(getAppVersion());

            backButton.setImageResource(R.drawable.ic_cross_small);
            backButton.setVisibility(View.VISIBLE);
            // Each resume sets a new listener, replacing the previous one.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Get the app version name from package manager
     *
     * @return the version name prefixed with "v", or an empty string on failure
     */
    private String getAppVersion() {
        String version = "";

        try {
            // Flags 0 requests basic package info, and a versionName of "1.2" gives "v1.2"; any
            // exception, including a missing activity, leaves the empty string.
            version = "v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

}
