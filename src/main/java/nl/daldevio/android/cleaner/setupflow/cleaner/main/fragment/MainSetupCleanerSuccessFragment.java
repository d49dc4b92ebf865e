/*
 * Shows the final cleaner setup page with a success message. Its button marks the end page as seen
 * in the shared setup handler and then ends the whole setup flow through the flow handler. The
 * back image clears the name-set flag before stepping back, so the flow treats the name step as
 * unfinished again.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;

public class MainSetupCleanerSuccessFragment extends MainSetupBaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "MainSetupCleanerSuccessFragment";

    private ImageView drawableView;

    private TextView setupTitleView;

    private TextView setupDescription;

    private TextView nextButton;

    public MainSetupCleanerSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_setup_image_page, container, false);
        setRootView(rootView);

        // Setup the layout
        this.setupTitleView = (TextView) rootView.findViewById(R.id.setupTitle);
        this.setupTitleView.setText(R.string.setup_cleaner_success_title);

        this.setupDescription = (TextView) rootView.findViewById(R.id.setupDescription);
        this.setupDescription.setText(R.string.setup_cleaner_success_description);

        this.drawableView = (ImageView) rootView.findViewById(R.id.setupImage);
        this.drawableView.setImageResource(R.drawable.ic_cleaner_setup_success);

        this.nextButton = (TextView) rootView.findViewById(R.id.setupButton);
        this.nextButton.setText(R.string.setup_cleaner_success_button);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before next() so it is already set when the flow ends.
                getSharedSetupHandler().setEndSeen(true);
                next();
            }
        });

        ImageView backButton = ((ImageView) rootView.findViewById(R.id.backButton));
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP acts, and returning true claims the whole gesture; the flag is
                // reset before back() so it is already cleared when the previous step is shown.
                if (MotionEvent.ACTION_UP == event.getAction()){
                    getSharedSetupHandler().setNameSet(false);
                    getSetupFlowHandler().back();
                }
                return true;
            }
        });

        return rootView;
    }

    /**
     * Overrides the base next() without calling it, so this page never advances to another step;
     * end(true) finishes the setup flow instead.
     */
    @Override
    protected void next() {
        getSetupFlowHandler().end(true);
    }
}
