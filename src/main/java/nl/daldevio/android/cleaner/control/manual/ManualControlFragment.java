/*
 * Shows manual drive controls as an overlay that slides in from the bottom, and turns button
 * presses into gateway requests for the cleaner. The gateway connection is fetched from the
 * application in onAttach, and every request helper uses it. The four direction buttons drive the
 * cleaner through onTouch, sending a move on press and Stop on release; the clean, dock and spot
 * buttons act through onClick. Each request goes through CleanerRequestHandler. Only the dock
 * request reacts to success, by closing the screen, and every failure goes to one shared listener
 * that does nothing.
 */
package nl.daldevio.android.cleaner.control.manual;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimation;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimationEnum;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

public class ManualControlFragment extends BlurOverlayFragment implements View.OnClickListener, View.OnTouchListener {

    static final String TAG = "ManualControlFragment";
    private Context mContext;

    /**
     * Shared by all three request helpers below, so a failed move, activity or program request is
     * dropped without any feedback to the person.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    //Direction buttons
    private RelativeLayout btnForward;
    private RelativeLayout btnRight;
    private RelativeLayout btnLeft;
    private RelativeLayout btnBackward;

    //Bottom buttons
    private LinearLayout btnDock;
    private LinearLayout btnSpot;
    private RelativeLayout btnClean;

    /**
     * Assigned only in onAttach, so every request uses the connection the application held when
     * the fragment attached.
     */
    private GatewayConnection connection;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        connection = App.getInstance().getGatewayConnection();
        // Kept for building the enter/exit animation in onCreateView, which the fragment lifecycle
        // calls after onAttach.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_manual_control, container, false);
        setRootView(root);
        // An empty listener makes the root clickable, so taps on its blank areas are consumed here
        // instead of reaching views underneath the overlay.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        EnterExitAnimation animation = new EnterExitAnimation(mContext);
        animation.setAnimationDirection(EnterExitAnimationEnum.IN_FROM_BOTTOM);
        setEnterExitAnimation(animation);

        //Assign direction buttons
        btnForward = (RelativeLayout) root.findViewById(R.id.manualControlButtonForward);
        btnRight = (RelativeLayout) root.findViewById(R.id.manualControlButtonRight);
        btnBackward = (RelativeLayout) root.findViewById(R.id.manualControlButtonBackward);
        btnLeft = (RelativeLayout) root.findViewById(R.id.manualControlButtonLeft);

        //Assign bottom buttons
        btnDock = (LinearLayout) root.findViewById(R.id.manualControlButtonDock);
        btnSpot = (LinearLayout) root.findViewById(R.id.manualControlButtonSpot);
        btnClean = (RelativeLayout) root.findViewById(R.id.manualControlButtonClean);

        //Add onClick listeners to buttons
        btnForward.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        btnLeft.setOnClickListener(this);

        // The bottom buttons get only a click listener. The direction buttons also get the touch
        // listener below, because driving must start on press and stop on release rather than wait
        // for a completed tap.
        btnDock.setOnClickListener(this);
        btnSpot.setOnClickListener(this);
        btnClean.setOnClickListener(this);

        //Add touch listeners to buttons
        btnForward.setOnTouchListener(this);
        btnRight.setOnTouchListener(this);
        btnBackward.setOnTouchListener(this);
        btnLeft.setOnTouchListener(this);

        // Pops this fragment's entry off the back stack; the null check covers a click arriving
        // after the fragment was detached.
        root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        animateIn();
        return root;
    }

    @Override
    public void onClick(View v) {
        // Direction buttons also arrive here after release, since onTouch returns false; they fall
        // into the default branch and only log.
        switch (v.getId()) {
            case R.id.manualControlButtonClean:
                // The clean button sends the Stop move, the same request a released direction
                // button sends.
                moveCleaner(connection, MoveEnum.Stop);
                Log.i(TAG, "clean");
                break;
            case R.id.manualControlButtonDock:
                // Success of the Charge request closes the screen; see setActivity.
                setActivity(connection, ActivityEnum.Charge);
                Log.i(TAG, "dock");
                break;
            case R.id.manualControlButtonSpot:
                // Spot is sent as a program, not an activity, through setProgram.
                setProgram(connection, ProgramEnum.Spot);
                Log.i(TAG, "spot");
                break;
            default:
                Log.i(TAG, "not supported");
                break;
        }

    }

    /**
     * ACTION_DOWN sends the move for the pressed button, and ACTION_UP or ACTION_CANCEL sends
     * Stop. Each press therefore produces two requests: the move, then Stop on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each action is checked separately. A MOVE event matches neither branch, so holding or
        // sliding a finger on a button sends no extra requests.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            switch (v.getId()) {
                case R.id.manualControlButtonForward:
                    Log.i(TAG, "forward");
                    moveCleaner(connection, MoveEnum.Forward);
                    break;
                case R.id.manualControlButtonRight:
                    moveCleaner(connection, MoveEnum.Right);
                    Log.i(TAG, "right");
                    break;
                case R.id.manualControlButtonBackward:
                    moveCleaner(connection, MoveEnum.Backward);
                    Log.i(TAG, "backward");
                    break;
                case R.id.manualControlButtonLeft:
                    moveCleaner(connection, MoveEnum.Left);
                    Log.i(TAG, "left");
                    break;
                case R.id.manualControlButtonClean:
                    moveCleaner(connection, MoveEnum.Stop);
                    Log.i(TAG, "clean");
                    break;
                case R.id.manualControlButtonDock:
                    setActivity(connection, ActivityEnum.Charge);
                    Log.i(TAG, "dock");
                    break;
                case R.id.manualControlButtonSpot:
                    Log.i(TAG, "spot");
                    break;
                default:
                    Log.i(TAG, "not supported");
                    break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            switch (v.getId()) {
                case R.id.manualControlButtonForward:
                case R.id.manualControlButtonRight:
                case R.id.manualControlButtonBackward:
                case R.id.manualControlButtonLeft:
                    //Stop moving when a direction button is released or its touch is cancelled.
                    moveCleaner(connection, MoveEnum.Stop);
                    Log.i(TAG, "Button released");
                    break;
            }
        }

        // Returning false leaves the event to the view's own handling, so the button still shows
        // its pressed state and a completed tap also reaches onClick.
        return false;
    }

    /**
     * activityEnum is final so the anonymous listener can read it. When the cleaner confirms
     * Charge and the fragment is still attached, onBackPressed closes this screen; other
     * activities get no reaction on success.
     */
    private void setActivity(GatewayConnection connection, final ActivityEnum activityEnum) {
        CleanerRequestHandler.setCleanerActivity(connection, activityEnum, new Response.Listener<CleanerModel>() {
            @Override
            public void onResponse(CleanerModel response) {
                if ((activityEnum == ActivityEnum.Charge) && (getActivity() != null))
                    getActivity().onBackPressed();
            }
        }, errorListener);
    }


    /**
     * The response is ignored and failures go to the shared errorListener, so the screen never
     * reflects whether the cleaner actually moved.
     */
    private void moveCleaner(GatewayConnection connection, MoveEnum moveEnum) {
        CleanerRequestHandler.moveCleaner(connection, moveEnum, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

            }
        }, errorListener);
    }

    /**
     * Like moveCleaner, ignores the response; used only by the spot button.
     */
    private void setProgram(GatewayConnection connection, ProgramEnum programEnum) {
        CleanerRequestHandler.setCleanerProgram(connection, programEnum, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

            }
        }, errorListener);
    }
}
