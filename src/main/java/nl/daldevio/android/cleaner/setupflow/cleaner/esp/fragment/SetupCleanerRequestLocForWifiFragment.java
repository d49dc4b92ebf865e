/*
 * Screen that asks the user to grant location permission, which is needed to read the WiFi network
 * name for the ESP configuration. The secondary button opens an explanation web page. The primary
 * button hands control to the host's checkLocationPermission(). The back button steps the setup
 * flow back.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

/**
 * In this fragment user is informed to provide necessary permissions to access local WiFi network's name without which it is not possible to use ESP WiFi configuration
 */
public class SetupCleanerRequestLocForWifiFragment extends EspSetupBaseFragment {

    private static final String TAG = SetupCleanerRequestLocForWifiFragment.class.getSimpleName();

    private View rootView;
    private TextView setupTitleView;
    private Button moreInfoButton;
    private Button nextButton;
    private ImageView drawableView;
    private TextView setupDescription;

    /**
     * The default Android Fragment method override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page_two_buttons,
            container, false);

        rootView = root;

        setRootView(root);

        setupTitleView = (TextView) root.findViewById(R.id.setupTitle);
        setupTitleView.setText(R.string.setup_cleaner_location_permission_title);

        setupDescription = (TextView) root.findViewById(R.id.setupDescription);
        setupDescription.setText(R.string.setup_cleaner_location_permission_description);

        drawableView = (ImageView) root.findViewById(R.id.setupImage);
        drawableView.setImageResource(R.drawable.ic_cleaner_setup_location_permission_needed);

        // The two-button layout supplies this secondary button in addition to setupButton.
        moreInfoButton = (Button) root.findViewById(R.id.setupSecondaryButton);
        moreInfoButton.setText(R.string.setup_cleaner_location_permission_more_info);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.davdroid.com/faq/wifi-ssid-restriction-location-permission/";
                // An ACTION_VIEW intent for an http URI lets the system pick an app that can show
                // web pages, normally a browser.
                Intent openWebPage = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openWebPage);
                if(getActivity() != null) {
                    // The transition override has to follow startActivity directly to apply to
                    // that launch; it is skipped when the fragment has no activity.
                    getActivity().overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
                }
            }
        });

        nextButton = (Button) root.findViewById(R.id.setupButton);
        nextButton.setText(R.string.setup_cleaner_location_permission_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        ImageView backButton = (ImageView) root.findViewById(R.id.backButton);
        // There is no null check here, unlike the other setup screens, so the layout must contain
        // backButton.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Back on release. The touch is consumed, so there is one back
                // per press.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    setupFlowHandler.back();
                }
                return true;
            }
        });

        return root;
    }

    /**
     * The main button does not advance the flow itself; the host's checkLocationPermission()
     * decides what happens next.
     */
    @Override
    protected void next() {
        getEspSetupHandler().checkLocationPermission();
    }
}
