/*
 * Base fragment for setup screens that forwards forward and backward navigation to the host
 * activity through IScreenFlowHandler. On attach, the host is stored as the handler only if it
 * implements that interface, and onDetach clears it, so next and back do nothing while detached or
 * under any other host. It also has helpers that open the soft keyboard by faking a tap on a view
 * and that hide it.
 */
package nl.daldevio.android.cleaner.setupflow.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import nl.daldevio.android.cleaner.activity.BaseActivity;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;

public class BaseSetupFlowFragment extends BlurOverlayFragment {
    //
    // Constants
    //
    final static private String TAG = BaseSetupFlowFragment.class.getSimpleName();

    //
    // Fields
    //
    protected IScreenFlowHandler setupFlowHandler;

    //
    // Activity methods
    //
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IScreenFlowHandler) {
            // Both onAttach overloads store the host the same way, so the handler is set whichever
            // of them the platform calls.
            setSetupFlowHandler((IScreenFlowHandler) activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "" + context);
        if (context instanceof IScreenFlowHandler) {
            setSetupFlowHandler((IScreenFlowHandler) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the handler stops a detached fragment from driving the flow of an activity it
        // no longer belongs to.
        setSetupFlowHandler(null);
    }

    //
    // Getters & setters
    //
    public IScreenFlowHandler getSetupFlowHandler() {
        return setupFlowHandler;
    }

    public void setSetupFlowHandler(IScreenFlowHandler setupFlowHandler) {
        this.setupFlowHandler = setupFlowHandler;
    }

    //
    // Public Methods
    //
    public void onTopBackClicked() {
        Log.d(TAG, "called Top Back");
        // Same as back(); it does nothing when there is no handler.
        back();
    }

    //
    // Protected methods
    //
    protected void next() {
        if (getSetupFlowHandler() != null) {
            getSetupFlowHandler().next();
        }
    }

    protected void back() {
        if (getSetupFlowHandler() != null) {
            Log.d(TAG, "calling setup sharedSetupHandler back");
            getSetupFlowHandler().back();
        }
    }

    // Simulates a tap on the view after a short delay so it takes focus and opens the keyboard
    protected void showKeyboard(View view) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Rechecked after the 200 ms delay because the fragment may have been detached or
                // the activity stopped in the meantime.
                if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isRunning() && view != null) {
                    // A down event followed by an up event at x equal to the view width and y = 0
                    // acts as a tap near the top-right edge, which gives the view focus.
                    MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.getWidth(), 0, 0);
                    view.dispatchTouchEvent(motionEvent);
                    MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth(), 0, 0);
                    view.dispatchTouchEvent(motionEventUp);
                }
            }
        }, 200);
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // check if no view has focus:
            View currentFocus = activity.getCurrentFocus();
            // A fresh View stands in when nothing has focus so there is still an object to ask for
            // a window token; any failure in this method is ignored.
            if (currentFocus == null) currentFocus = new View(activity);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
}
