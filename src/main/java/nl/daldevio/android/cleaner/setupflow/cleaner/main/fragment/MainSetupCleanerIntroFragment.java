/*
 * Shows the first cleaner setup page and makes sure the shared setup handler holds a device link
 * challenge before the flow moves on. On every resume it quietly requests the challenge through
 * EasyOnlineRequestHandler.requestDevices, using the connection's username and hashed password.
 * Pressing next advances at once if a non-empty challenge is already stored. Otherwise it repeats
 * the request behind a loading dialog and advances when the answer arrives. Advancing marks the
 * intro as seen in the shared handler, and the back image steps the setup flow back.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;

public class MainSetupCleanerIntroFragment extends MainSetupBaseFragment {

    private static final String TAG = "MainSetupCleanerIntroFragment";

    private ImageView drawableView;

    private TextView setupTitleView;

    private TextView setupDescription;

    private TextView nextButton;

    public MainSetupCleanerIntroFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page, container, false);
        setRootView(rootView);

        // Setup the layout
        this.setupTitleView = (TextView) rootView.findViewById(R.id.setupTitle);
        this.setupTitleView.setText(R.string.setup_cleaner_intro_title);

        this.setupDescription = (TextView) rootView.findViewById(R.id.setupDescription);
        this.setupDescription.setText(R.string.setup_cleaner_intro_description);

        this.drawableView = (ImageView) rootView.findViewById(R.id.setupImage);
        this.drawableView.setImageResource(R.drawable.ic_cleaner_setup_intro);

        this.nextButton = (TextView) rootView.findViewById(R.id.setupButton);
        this.nextButton.setText(R.string.next);
        // A null or empty challenge, for example after a prefetch that failed, starts a blocking
        // request that advances by itself on success; otherwise the challenge stored by onResume
        // is reused and the page advances immediately.
        this.nextButton.setOnClickListener(v -> {
            if (getSharedSetupHandler().getDeviceLinkChallenge() == null || getSharedSetupHandler().getDeviceLinkChallenge().isEmpty()) {
                requestDeviceLinkChallenge(true);
            } else {
                next();
            }
        });

        ImageView backButton = (ImageView) rootView.findViewById(R.id.backButton);
        // Only ACTION_UP triggers back; returning true for every event claims the down event, so
        // the later up event is delivered to this listener.
        backButton.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_UP == event.getAction()){
                setupFlowHandler.back();
            }
            return true;
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Prefetch with next false: no dialog and no navigation, only the stored challenge is
        // refreshed so a later click can skip the request.
        requestDeviceLinkChallenge(false);
    }

    /**
     * Fetches the device link challenge; when next is true, continues to the next step once it arrives.
     */
    private void requestDeviceLinkChallenge(boolean next) {

        // Without a handler or a connection nothing is sent, so a click then shows no dialog and
        // does not advance.
        if (getSharedSetupHandler() != null && getSharedSetupHandler().getConnection() != null) {

            // The loading dialog appears only for a blocking request that still lacks a challenge;
            // a silent prefetch never shows it.
            if (next && (getSharedSetupHandler().getDeviceLinkChallenge() == null || getSharedSetupHandler().getDeviceLinkChallenge().isEmpty())){
                sharedSetupHandler.showLoadingDialog(R.string.loading);
            }

            GatewayConnection gatewayConnection = getSharedSetupHandler().getConnection();

            EasyOnlineRequestHandler.requestDevices(gatewayConnection.getUsername(),  gatewayConnection.getHashedPassword(), response -> {
                // The answer may arrive after the fragment has left its activity; a null activity
                // then skips storing the challenge and navigating.
                if (getSharedSetupHandler() != null && getActivity() != null) {
                    getSharedSetupHandler().setDeviceLinkChallenge(response.getDeviceLinkChallenge());
                    if (next){
                        getSharedSetupHandler().hideLoadingDialog();
                        next();
                    }
                }
            }, error -> {
                Log.e(TAG, "error getting deviceLinkChallenge");

                if (getSharedSetupHandler() != null && getActivity() != null) {
                    // The dialog is hidden on every error, including after a prefetch that never
                    // showed it; the page stays put so the user can press next again.
                    getSharedSetupHandler().hideLoadingDialog();
                    if(error != null && error.networkResponse != null){
                        Log.d(TAG, "CHECK STATUS CODE ERROR: " + error.networkResponse.statusCode);
                    }
                }
            });
        }
    }

    @Override
    protected void next() {
        // The flag is set before the base step runs, so it is already stored when the flow moves
        // on.
        getSharedSetupHandler().setIntroSeen(true);
        super.next();
    }
}
