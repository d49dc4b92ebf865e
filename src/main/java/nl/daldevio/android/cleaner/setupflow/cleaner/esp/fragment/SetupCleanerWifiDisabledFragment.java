/*
 * Screen shown when WiFi is off during the ESP setup. Its button asks the system WifiManager to
 * switch WiFi on and relabels itself as enabled. Its back button leaves through the activity's
 * back handling. The context used for the request is the one saved in onAttach.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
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
 * Fragment which the user sees when the wifi is not turned on
 */
public class SetupCleanerWifiDisabledFragment extends EspSetupBaseFragment {

    private static final String TAG = SetupCleanerWifiDisabledFragment.class.getSimpleName();

    private TextView setupTitleView;
    private TextView setupSubtextView;
    private Button turnOnWifiButton;
    private ImageView drawableView;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved so the click handler can reach the system WiFi service.
        this.mContext = context;
    }

    /**
     * The default Android Fragment method override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page,
            container, false);

        setRootView(root);

        setupTitleView = (TextView) root.findViewById(R.id.setupTitle);
        setupTitleView.setText(R.string.setup_cleaner_turn_on_wifi_title);

        setupSubtextView = (TextView) root.findViewById(R.id.setupDescription);
        setupSubtextView.setText(R.string.setup_cleaner_turn_on_wifi_description);

        drawableView = (ImageView) root.findViewById(R.id.setupImage);
        drawableView.setImageResource(R.drawable.ic_cleaner_setup_wifi_disabled);

        turnOnWifiButton = (Button) root.findViewById(R.id.setupButton);
        turnOnWifiButton.setText(R.string.enable);
        turnOnWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WifiManager is taken from the application context, not from the activity, so
                // the service reference does not hold on to the activity.
                WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The label changes right after the request, without reading its result or waiting
                // for WiFi to come up.
                wifi.setWifiEnabled(true);
                turnOnWifiButton.setText(R.string.enabled);
            }
        });

        // Looked up as a plain View and null-checked, since the layout might not contain it.
        View backButton = root.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Back runs on release. The touch is consumed, so it runs once
                    // per press.
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
            });
        }

        return root;
    }
}
