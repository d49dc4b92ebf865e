package nl.daldevio.android.cleaner.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.BaseActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.status.battery.DeviceBatteryLevelHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.StatusHelpers;
import nl.daldevio.android.cleaner.status.cleanerstatus.malfunction.MalfunctionOverlayFragment;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;

/**
 * Main page with buttons. Used to start a cleaning job, to send the vacuum cleaner back to dock or display a loader
 * screen.
 */
public class HomeControlFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "HomeControlFragment";

    // Touchable home action button.
    private RelativeLayout homeActionButton, homeDockButton;

    // Home action button ring with states.
    private ImageView homeActionButtonStateRing;

    // Loader and battery icon indicator.
    private ImageView loaderView, batteryIndicator;

    // Home button title.
    private TextView homeActionButtonTitle;

    // Home button subtext.
    private TextView homeActionButtonSubtext;

    // Transition duration transitions (This should become a constant).
    private int transitionTime = 300;

    // Gradients used in home button.
    private LayerDrawable start, end;
    private TransitionDrawable homeActionButtonTransitionDrawable;

    // Context.
    private Context mContext;

    // Rectangle used to check touch point.
    protected Rect rect = new Rect();

    // Boolean to check if button was touched.
    private boolean increased;

    // AnimatorSet is used for creating animations (enlarging button).
    private AnimatorSet animatorSet, endSet;

    // Used to update home screen when the model has been changed.
    private BroadcastReceiver cleanerStateChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getModelFromApp();
        }
    };

    /**
     * Pulls the cleaner model from the application globals and update the home fragment.
     */
    private void getModelFromApp() {
        try {
            updateForModel(App.getInstance().getMainCleanerModel());
        } catch(Exception e) {
        }
    }

    /**
     * Update the home fragment for a given cleaner model.
     *
     * @param model cleaner model
     */
    private void updateForModel(CleanerModel model) {
        // A null model leaves the screen as it is, including a spinning loader. The loader is
        // hidden only after the gradient, text and battery have been updated.
        if (model != null) {
            setHomeActionButtonGradientFromStatus(model.getCleanerStatus());
            updateBatteryIconFromStatus(model.getBatteryPercentage(), model.getCleanerStatus());
            showLoader(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause. Unregistering a receiver
        // that is not registered throws, so both calls must stay in these paired callbacks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
        getActivity().registerReceiver(cleanerStateChangeBroadcastReceiver, intentFilter);
        // Broadcasts sent while paused are missed, so the stored model is read again on every
        // resume.
        getModelFromApp();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(cleanerStateChangeBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_control, container, false);

        // Transition duration.
        transitionTime = mContext.getResources().getInteger(R.integer.config_hw_anim_time);

        // Home dock button.
        homeDockButton = (RelativeLayout) view.findViewById(R.id.homeDockButton);

        // Home action button background drawable.
        homeActionButtonStateRing = (ImageView) view.findViewById(R.id.homeActionButtonStateRing);

        // Home action button.
        homeActionButton = (RelativeLayout) view.findViewById(R.id.homeActionButton);

        // Home action button title and description.
        homeActionButtonTitle = (TextView) view.findViewById(R.id.homeActionButtonTitle);
        homeActionButtonSubtext = (TextView) view.findViewById(R.id.homeActionButtonSubtext);

        loaderView = (ImageView) view.findViewById(R.id.loader);
        batteryIndicator = (ImageView) view.findViewById(R.id.batteryIndicator);

        homeActionButton.setOnClickListener(this);
        homeActionButton.setOnTouchListener(this);
        homeDockButton.setOnClickListener(this);

        // This must be set before any model update, because setHomeActionButtonGradient uses start
        // as the first layer of the transition.
        start = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.circle_gradient_no_connection);

        // Animate wheel as loader.
        showLoader(true);

        return view;
    }

    /**
     * Listen for click events.
     *
     * @param view item that is clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                Log.i(TAG, "Default");
                break;
            case R.id.homeDockButton:
                Log.i(TAG, "Dock button");
                CleanerRequestHandler.setCleanerActivity(App.getInstance().getGatewayConnection(), ActivityEnum.Charge,
                        new Response.Listener<CleanerModel>() {
                            @Override
                            public void onResponse(CleanerModel response) {
                                Log.i(TAG, "response " + response);
                                // The response is stored globally, and the "sync_result" broadcast
                                // then makes this fragment, and any other receiver, refresh
                                // through the same path as a regular sync.
                                App.getInstance().setMainCleanerModel(response);
                                Intent intent = new Intent();
                                intent.setAction(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
                                App.getInstance().sendBroadcast(intent);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                break;

            case R.id.homeActionButton:
                // Without a model there is no status to act on, so a tap does nothing.
                if (App.getInstance().getMainCleanerModel() != null) {
                    CleanerModel model = App.getInstance().getMainCleanerModel();
                    CleanerStatusEnum status = model.getCleanerStatus();
                    // If the state is malfunction, display malfunction screen;
                    if (status == CleanerStatusEnum.Malfunction) {
                        // Add malfunction overlay fragment.
                        MalfunctionOverlayFragment overlayFragment = new MalfunctionOverlayFragment();
                        overlayFragment.setModel(model);
                        ((BaseActivity) getActivity()).addFragment(overlayFragment);
                    } else {
                        Log.d(TAG, "status helper " + StatusHelpers.get(status) + " docking = " +
                                StatusHelpers.get(status).shouldSendStopButton());
                        Response.ErrorListener listener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        };

                        // The status helper decides whether a tap sends a stop move or an
                        // activity.
                        if (StatusHelpers.get(status).shouldSendStopButton()) {
                            // If the status asks for a stop, send stop.
                            Log.d(TAG, "sending stop ");
                            CleanerRequestHandler.moveCleaner(App.getInstance().getGatewayConnection(), MoveEnum.Stop,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // The stop response is only logged. The model is not
                                            // stored and no broadcast is sent, so the screen
                                            // changes only on a later sync.
                                            Log.d(TAG, "" + response);
                                        }
                                    }, listener);
                        } else {
                            // Send activity
                            Log.d(TAG, "sending activity ");
                            CleanerRequestHandler.setCleanerActivity(App.getInstance().getGatewayConnection(),
                                    StatusHelpers.get(status).getActivityToSend(), new Response.Listener<CleanerModel>() {
                                        @Override
                                        public void onResponse(CleanerModel response) {
                                            App.getInstance().setMainCleanerModel(response);
                                            Intent intent = new Intent();
                                            intent.setAction(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
                                            App.getInstance().sendBroadcast(intent);
                                        }
                                    }, listener);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Listen for touch actions.
     *
     * @param view  item that is clicked.
     * @param event type of action. Can be down, up or cancel.
     * @return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getHitRect(rect);
        switch (view.getId()) {
            default:
                Log.i(TAG, "Default");
                break;
            case R.id.homeActionButton:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionDownAnimation(view);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    // The increased flag makes the release animation run at most once per press,
                    // whether the gesture ends by up, cancel or leaving the button.
                    if (increased) actionUpAnimation(view);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || !rect.contains(Math.round(view.getX() +
                        event.getX()), Math.round(view.getY() + event.getY()))) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    if (increased) actionUpAnimation(view);
                }

                break;
        }

        // Returning false leaves the event unconsumed, so the click listener still gets the tap.
        return false;
    }

    /**
     * Start action down animation when the action button is pressed.
     *
     * @param view action button view.
     */
    public void actionDownAnimation(View view) {
        if (view != null) {
            AnimatorSet scaleUpSet = new AnimatorSet();

            // Keyframes grow the button slightly to 1.02, then shrink it to 0.94, over 200 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.02f, 0.94f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.02f, 0.94f);
            scaleUpSet.setInterpolator(new OvershootInterpolator());
            scaleUpSet.playTogether(scaleX, scaleY);
            scaleUpSet.setDuration(200);

            // Only one press animation is kept in animatorSet. A running one is cancelled so the
            // two cannot fight over the scale.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            animatorSet = scaleUpSet;

            animatorSet.start();
            increased = true;
        }
    }

    /**
     * Start action up animation when the action button is unpressed.
     *
     * @param view action button view.
     */
    public void actionUpAnimation(final View view) {
        if (view != null) {
            // One-element arrays let the end listener below replace the animators while the
            // references stay final.
            final ObjectAnimator[] scaleX = new ObjectAnimator[1];
            final ObjectAnimator[] scaleY = new ObjectAnimator[1];

            // A full press rests at 0.94, and the overshoot can dip below that. Below 0.93,
            // release plays a small extra squeeze (0.94 → 0.92 → 1.0). Otherwise the view scales
            // back from wherever it is.
            if (view.getScaleX() < 0.93) {
                scaleX[0] = ObjectAnimator.ofFloat(view, "scaleX", 0.94f, 0.92f, 1.0f);
                scaleY[0] = ObjectAnimator.ofFloat(view, "scaleY", 0.94f, 0.92f, 1.0f);
            } else {
                scaleX[0] = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f);
                scaleY[0] = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f);
            }

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.playTogether(scaleX[0], scaleY[0]);
            animatorSet.setDuration(300);

            // If the press animation is still running, the release waits for it to end, so the two
            // never drive the scale at the same time.
            if (this.animatorSet != null && this.animatorSet.isRunning()) {
                if (endSet != null) {
                    endSet.cancel();
                }

                this.animatorSet.addListener(new Animator.AnimatorListener() {
                    // A new press cancels the press animation; its release is then not played.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (cancelled) {
                            return;
                        }
                        endSet = animatorSet;

                        // By the end of the press animation the scale may have settled above 0.93.
                        // In that case the animators are rebuilt from the actual scale to avoid a
                        // jump.
                        if (view.getScaleX() > 0.93) {
                            scaleX[0] = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f);
                            scaleY[0] = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f);
                        }

                        // endSet holds the release that runs, so a later release can cancel it.
                        AnimatorSet finalAnimation = endSet = new AnimatorSet();
                        finalAnimation.setInterpolator(new OvershootInterpolator());
                        finalAnimation.playTogether(scaleX[0], scaleY[0]);
                        finalAnimation.setDuration(300);
                        finalAnimation.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                animatorSet.start();
            }

            // This is cleared right away, even when the release animation is deferred, so later
            // moves in the same gesture do not queue another release.
            increased = false;
        }
    }

    /**
     * Set a title on the big home button (e.g. cleaning).
     *
     * @param title string to replace the current home button's title.
     */
    private void setHomeActionButtonTitle(String title) {
        homeActionButtonTitle.setText(title);
    }

    /**
     * Set a descriptive text on the big home button (e.g. tap to stop -> tap to start).
     *
     * @param subtext string to replace the current home button's description.
     */
    private void setHomeActionButtonSubtext(String subtext) {
        homeActionButtonSubtext.setText(subtext);
    }

    /**
     * Start a transition to a gradient (e.g. from empty -> green).
     *
     * @param end end gradient
     */
    private void setHomeActionButtonGradient(LayerDrawable end) {
        this.end = end;
        // The TransitionDrawable shows layer 0 first and fades to layer 1 over transitionTime
        // milliseconds.
        Drawable[] drawablesWithStartAndEnd = {start, this.end};
        homeActionButtonTransitionDrawable = new TransitionDrawable(drawablesWithStartAndEnd);
        homeActionButtonStateRing.setImageDrawable(homeActionButtonTransitionDrawable);
        // Each call fades from the previous gradient to the new one, then keeps the new one as the
        // next start. The first fade starts from the no-connection gradient loaded in
        // onCreateView.
        homeActionButtonTransitionDrawable.startTransition(transitionTime);
        start = this.end;
    }

    /**
     * Update the home fragment title and description for a given cleaner status.
     *
     * @param status cleaner status
     */
    private void setHomeActionButtonTextFromStatus(CleanerStatusEnum status) {
        String title = StatusHelpers.get(status).getTitleString(mContext);
        String action = StatusHelpers.get(status).getActionString(mContext);
        setHomeActionButtonTitle(title);
        setHomeActionButtonSubtext(action);
    }

    /**
     * Update the gradient you see on the home fragment.
     *
     * @param status cleaner status
     */
    private void setHomeActionButtonGradientFromStatus(CleanerStatusEnum status) {
        // The text is set before the fade starts, so the title and gradient change together.
        LayerDrawable drawable = (LayerDrawable) StatusHelpers.get(status).getRoundGradientDrawable(mContext);
        setHomeActionButtonTextFromStatus(status);
        setHomeActionButtonGradient(drawable);
    }

    /**
     * Update the battery icon for a given battery percentage + cleaner status.
     *
     * @param batteryPercentage int between 0-100.
     * @param status            cleaner status
     */
    private void updateBatteryIconFromStatus(int batteryPercentage, CleanerStatusEnum status) {
        final int icon = DeviceBatteryLevelHelper.getIconResourceFromBatteryLevel(batteryPercentage, status);
        // At 5% or less, unless charging, disconnected or unknown, the icon blinks: alpha goes from
        // 1 to 0 over 300 ms, then back, forever. For example, 5% while cleaning blinks, while 5%
        // on Charging shows steadily.
        if (batteryPercentage <= 5 && CleanerStatusEnum.Charging != status &&
                CleanerStatusEnum.ChargingFinished != status &&
                CleanerStatusEnum.Disconnected != status && CleanerStatusEnum.Unknown != status) {
            // A hidden icon (alpha 0) would keep the blink invisible.
            batteryIndicator.setAlpha(1.0f);
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            batteryIndicator.startAnimation(animation);
        } else {
            // The blink repeats forever, so it must be cleared explicitly. Disconnected and
            // Unknown statuses hide the icon with alpha 0 instead of removing it.
            batteryIndicator.clearAnimation();
            batteryIndicator.setAlpha(
                    CleanerStatusEnum.Disconnected != status && CleanerStatusEnum.Unknown != status ? 1.0f : 0.0f
            );
        }
        batteryIndicator.setImageResource(icon);
    }

    /**
     * Show a spinning wheel (e.g. when syncing).
     *
     * @param show spinning wheel
     */
    private void showLoader(boolean show) {
        if (show) {
            // The rotation pivots on the view's own center, one full turn per 1000 ms with no
            // easing.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            loaderView.startAnimation(rotateAnimation);
            loaderView.setVisibility(View.VISIBLE);
        } else {
            loaderView.clearAnimation();
            loaderView.setVisibility(View.GONE);
        }
    }
}
