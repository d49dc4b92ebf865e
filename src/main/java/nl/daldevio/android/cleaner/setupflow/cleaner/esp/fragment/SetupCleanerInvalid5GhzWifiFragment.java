/*
 * Information screen in the ESP setup that tells the user a 5 GHz network cannot be used. Its
 * bottom button continues the flow through setupFlowHandler.next(). Its top button, shown with a
 * close icon, steps the flow back through the setup flow handler rather than through the activity.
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

/**
 * Screen telling the user that 5 GHz WiFi networks are not supported for the cleaner setup.
 */
public class SetupCleanerInvalid5GhzWifiFragment extends EspSetupBaseFragment {

    private static final String TAG = SetupCleanerInvalid5GhzWifiFragment.class.getSimpleName();

    private View rootView;
    private TextView setupTitleView;
    private TextView nextButton;
    private ImageView drawableView;
    private TextView setupDescription;

    /**
     * The default Android Fragment method override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page,
            container, false);

        rootView = root;

        setRootView(root);

        setupTitleView = (TextView) root.findViewById(R.id.setupTitle);
        setupTitleView.setText(R.string.setup_cleaner_esptouch_5ghz_not_supported_title);

        setupDescription = (TextView) root.findViewById(R.id.setupDescription);
        setupDescription.setText(R.string.setup_cleaner_esptouch_5ghz_not_supported_subtext);

        drawableView = (ImageView) root.findViewById(R.id.setupImage);
        drawableView.setImageResource(R.drawable.ic_cleaner_setup_wifi_5ghz_not_supported);

        nextButton = (TextView) root.findViewById(R.id.setupButton);
        // Unlike the error screen that shares this layout, this button keeps the next label and
        // moves forward instead of back.
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        ImageView backButton = (ImageView) root.findViewById(R.id.backButton);
        // Swaps the layout's back icon for a close icon; the behaviour wired below is still a step
        // back in the flow.
        backButton.setImageResource(R.drawable.card_close_button);
        if (backButton != null) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // On release, closing goes through the setup flow
                    // handler, not the activity's back handling.
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        getSetupFlowHandler().back();
                    }
                    return true;
                }
            });
        }

        return root;
    }

    /**
     * Continues straight to the next step in the flow, without reading or storing anything on the
     * ESP handler.
     */
    @Override
    protected void next() {
        setupFlowHandler.next();
    }


}
