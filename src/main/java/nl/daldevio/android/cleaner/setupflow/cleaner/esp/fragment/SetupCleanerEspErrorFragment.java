/*
 * Error screen for a failed ESP setup, shown on the image-page layout. Both the bottom button and
 * the back button run back(). back() resets the host's service, clears the stored WiFi password
 * and marks the ESP instructions as unread, and only then steps back in the flow.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

public class SetupCleanerEspErrorFragment extends EspSetupBaseFragment {

    private static final String TAG = SetupCleanerEspErrorFragment.class.getSimpleName();

    private TextView setupTitleView;
    private TextView nextButton;
    private ImageView drawableView;
    private TextView setupDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page,
            container, false);
        setRootView(root);

        setupTitleView = (TextView) root.findViewById(R.id.setupTitle);
        setupTitleView.setText(R.string.setup_cleaner_error_title);

        setupDescription = (TextView) root.findViewById(R.id.setupDescription);
        setupDescription.setText(R.string.setup_cleaner_error_description);

        drawableView = (ImageView) root.findViewById(R.id.setupImage);
        drawableView.setImageResource(R.drawable.ic_cleaner_setup_error);

        nextButton = (TextView) root.findViewById(R.id.setupButton);
        nextButton.setText(R.string.next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ImageView backButton = (ImageView) root.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Runs on release. The touch is consumed, so this runs once
                    // per press.
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        back();

                    }
                    return true;
                }
            });
        }

        // Replaces the next label set above, so the button finally reads as retry while it still
        // runs back().
        nextButton.setText(R.string.dialog_retry);
        return root;
    }

    @Override
    protected void back() {
        // Needs a host that implements ICleanerESPSetupHandler; otherwise getEspSetupHandler()
        // returns the unset field and this call throws.
        getEspSetupHandler().resetService();
        getEspSetupHandler().setWiFiPassword(null);
        getEspSetupHandler().setHasReadEspInstructions(false);
        // State is cleared before the flow steps back, so the screen shown next already sees the
        // reset service, a null password and the instructions flag set to false.
        super.back();
    }
}
