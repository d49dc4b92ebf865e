/*
 * Lets the user start or cancel a one-shot cleaner timer of 1 to 60 minutes and shows its
 * countdown. Start and cancel pass a TimerModel to setTimer, which sends it through
 * CleanerRequestHandler and marks a request as in flight. The response then replaces currentTimer.
 * updateView turns that state into one of three flipper children and starts or cancels a
 * CountDownTimer. Timer broadcasts from the sync service also refresh the view, but only when no
 * request is in flight.
 */
package nl.daldevio.android.cleaner.schedule.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import biz.borealis.numberpicker.OnValueChangeListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.cleaner.ui.HWNumberPicker;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class ScheduleTimerFragment extends Fragment {

    private final String TAG = ScheduleTimerFragment.class.getSimpleName();

    private HWNumberPicker picker;
    private GatewayConnection connection;

    private TimerModel currentTimer = new TimerModel();
    /**
     * The chosen delay in minutes; the picker listener keeps it current and the start button reads
     * it.
     */
    int timerValue;

    private View timerSetLayout;
    private TextView activeTimerText;

    private View activeTimerLayout;

    private View loaderView;
    private CountDownTimer timer;
    private ViewFlipper flipper;
    /**
     * True from the moment setTimer sends a request until its response or error arrives. While
     * true, updateView shows the loader and timer broadcasts are ignored.
     */
    private boolean doingRequest;

    /**
     * Start and cancel share this timestamp, so a cancel within one second of a start is ignored
     * too.
     */
    private long lastClick = -1;

    /**
     * Prints minutes and seconds, each with at least two digits and zeros included. For example, a
     * period of 65 seconds prints as 01:05.
     */
    final PeriodFormatter formatter = new PeriodFormatterBuilder()
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendMinutes()
            .appendSuffix(":")
            .appendSeconds()
            .toFormatter();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_timer, container, false);

        picker = (HWNumberPicker) view.findViewById(R.id.numberPicker);
        // The picker offers delays from 1 to 60 minutes.
        picker.setMin(1);
        picker.setMax(60);
        picker.setTextColor(inflater.getContext().getResources().getColor(R.color.whiteTranslucent50));
        picker.setTextColorSelected(inflater.getContext().getResources().getColor(R.color.white));
        picker.setOnValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int newValue) {
                timerValue = newValue;
            }
        });

        // initially, set the value to the selected one
        timerValue = picker.getSelectedNumber();

        activeTimerLayout = view.findViewById(R.id.activeTimerLayout);
        activeTimerText = (TextView) view.findViewById(R.id.activeTimerText);

        timerSetLayout = view.findViewById(R.id.numberPickerLayout);

        // Spins the loader one full turn per second around its centre, without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loaderView = view.findViewById(R.id.loader);
        loaderView.startAnimation(rotateAnimation);
        loaderView.setVisibility(View.VISIBLE);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        // Child 0 holds the picker, child 1 the running countdown and child 2 the loader, as
        // updateView uses them.
        flipper.setDisplayedChild(0);

        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(500);
        flipper.setInAnimation(in);

        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(500);
        flipper.setOutAnimation(out);

        Button start = (Button) view.findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks within 1000 ms of the last accepted start or cancel are dropped.
                if (System.currentTimeMillis() - lastClick > 1000) {

                    TimerModel model = new TimerModel();
                    model.setDelayInMinutes(timerValue);
                    model.setActive(true);
                    setTimer(model);

                    Log.d(TAG, "start timer in minutes = " + timerValue);

                    lastClick = System.currentTimeMillis();
                }
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick > 1000) {
                    // Sends a new TimerModel without setting active or a delay, in place of the
                    // start button's model.
                    setTimer(new TimerModel());
                    lastClick = System.currentTimeMillis();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(CleanerSyncService.SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY);
        // Registered only while resumed. Broadcasts sent while paused are missed, which is why the
        // timer is read from App below.
        getContext().registerReceiver(scheduleTimerReceiver, filter);

        // setTimer uses this connection, so it is fetched again on each resume.
        connection = App.getInstance().getGatewayConnection();

        currentTimer = App.getInstance().getTimer();

        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(scheduleTimerReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view's text, so it ends with the view.
        if (timer != null) {
            timer.cancel();
        }
    }

    private BroadcastReceiver scheduleTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {

                case CleanerSyncService.SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY:

                    // timer arrived - if we're not processing a command, update the view
                    if (!doingRequest) {
                        currentTimer = App.getInstance().getTimer();
                        updateView();
                    }
                    break;
            }
        }
    };

    private void updateView() {

        // The countdown callback reads newTimer, so a later reassignment of currentTimer by a
        // response or broadcast does not change a countdown already running.
        final TimerModel newTimer = new TimerModel(currentTimer);

        if (doingRequest) {

            // show loader
            if (flipper.getDisplayedChild() != 2) {
                flipper.setDisplayedChild(2);
            }

            // Stopping the countdown while the loader shows means child 1 is not shown afterwards.
            // The next active timer then passes the check below and starts a new countdown.
            if (timer != null) {
                timer.cancel();
            }

        } else {

            if (newTimer.isActive() && newTimer.getExecuteTime() != null) {

                // active timer

                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);

                    // activate countdown

                    timer = new CountDownTimer(newTimer.getExecuteTime().getMillis() - System.currentTimeMillis(), 1000) {
                        @Override
                        public void onTick(long l) {

                            // The span from execute time minus l to execute time is exactly l ms.
                            // For example, l = 125000 gives a period of 2 minutes 5 seconds,
                            // printed as 02:05.
                            DateTime d1 = newTimer.getExecuteTime().minus(l);
                            DateTime d2 = newTimer.getExecuteTime();
                            Duration duration = new Duration(d1, d2);

                            String countDown = formatter.print(duration.toPeriod());
                            activeTimerText.setText(countDown);
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                }
            } else {

                // not active

                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }

                // cancel timer
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    private void setTimer(TimerModel timer) {
        // Set before sending, so broadcasts arriving meanwhile are ignored and the delayed check
        // below can see the request still running.
        doingRequest = true;

        CleanerRequestHandler.setCleanerTimer(connection, timer, new Response.Listener<TimerModel>() {
            @Override
            public void onResponse(TimerModel response) {

                doingRequest = false;

                // The gateway's returned model becomes the shown state, and updateView picks child
                // 1 or 0 from it.
                currentTimer = response;

                updateView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, currentTimer is left as it was, so the view returns to the state it
                // had before the request.
                doingRequest = false;
                updateView();
            }
        });

        // update the view after 300 ms if the request is still running
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doingRequest) {
                    updateView();
                }
            }
        }, 300);
    }
}
