package nl.daldevio.android.cleaner.fragment;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fragment shown over other controls.
 */
public class OverlayFragment extends Fragment {

    /**
     * Lets the view consume every touch that reaches it, so nothing underneath the overlay
     * receives it.
     *
     * @param rootView view that catches the touches
     */
    public void disableTouchEvents(View rootView) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
