/*
 * Shows the cleaner's current time zone and lets the user overwrite it with the phone's default
 * zone. getData reads the zone over the gateway connection, stores it in currentTimeZone and calls
 * updateView, which keeps the spinning loader visible until a zone is known. Tapping the refresh
 * item calls setCleanerDateTimeZone, which shows a progress dialog and sends the new zone. On
 * success the activity finishes with RESULT_OK. On failure showSaveErrorDialog offers retry, which
 * sends the same zone again, or discard, which finishes with RESULT_CANCELED. The toolbar,
 * connection, dialog and cleanerModel fields are inherited from BaseCleanerSettingsFragment.
 */
package nl.daldevio.android.cleaner.settings.cleaner.timezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TimeZone;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.ui.HWListItem;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;

import org.joda.time.DateTimeZone;

public class SettingsFragmentTimezone extends BaseCleanerSettingsFragment {
    private final String TAG = SettingsFragmentTimezone.class.getSimpleName();

    /**
     * Null until the getData response arrives; updateView treats null as still loading.
     */
    private DateTimeZone currentTimeZone;
    private HWListItem timeZoneDisplay, timeZoneRefresh;
    private View loaderView;
    private ImageView loadingSpinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_timezone, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ToolbarHelper.setTitle(toolbar, R.string.cleaner_timezone);
        toolbar.setNavigationIcon(R.drawable.ic_back_chevron);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        loaderView = view.findViewById(R.id.loaderContainer);
        loadingSpinner = (ImageView) view.findViewById(R.id.loader);
        // Pivots at the image centre (0.5 of its own width and height). With a linear
        // interpolator, 1000 ms and infinite repeats, it spins at a constant one turn per second
        // until the view goes away.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        loadingSpinner.startAnimation(rotateAnim);

        timeZoneDisplay = (HWListItem) view.findViewById(R.id.timeZoneDisplay);
        timeZoneRefresh = (HWListItem) view.findViewById(R.id.timeZoneRefresh);

        disableTouchEvents(view);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        // Placeholder only: updateView replaces it with the zone ID once currentTimeZone is set.
        timeZoneDisplay.setSubtext(R.string.loading);

        timeZoneRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the phone's java.util zone ID into a Joda DateTimeZone.
                // DateTimeZone.forID throws IllegalArgumentException for an ID that Joda does not
                // know.
                setCleanerDateTimeZone(connection, DateTimeZone.forID(TimeZone.getDefault().getID()));
            }
        });
    }

    @Override
    protected void updateView() {
        // The loader stays visible until the cleaner's zone is read.
        if (currentTimeZone != null) {
            loaderView.setVisibility(View.INVISIBLE);
            timeZoneDisplay.setSubtext(currentTimeZone.getID());
        } else {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getData(final GatewayConnection connection) {
        CleanerRequestHandler.getCleanerTimezone(connection, new Response.Listener<TimeZoneResponse>() {
            @Override
            public void onResponse(TimeZoneResponse response) {
                // The zone from the response becomes the state that updateView reads. This is the
                // only place it is set.
                currentTimeZone = response.getTimeZone();
                updateView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the dialog when the fragment is no longer attached, because building it
                // needs a context.
                if (getActivity() != null) {
                    showGetErrorDialog(connection);
                }
            }
        });
    }

    /**
     * Shows the save-failure dialog. Any dialog held in the dialog field is dismissed first, and
     * the new one is posted 500 ms later; with no earlier dialog it is posted with no delay. If
     * the fragment is detached, nothing happens.
     */
    protected void showSaveErrorDialog(final GatewayConnection connection, final DateTimeZone timeZone) {
        if (getActivity() != null) {
            int postDelay = 0;
            if (dialog != null) {
                dialog.dismiss();
                postDelay = 500;
            }

            Runnable dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stored in the shared dialog field so that a later failure can dismiss this
                    // dialog before showing its own.
                    dialog = new MaterialDialog.Builder(getContext())
                            .theme(Theme.DARK)
                            .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                            .content(R.string.dialog_save_error_message)
                            .negativeText(R.string.dialog_discard)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    if (getActivity() != null) {
                                        // Discard leaves the cleaner's zone unchanged and closes
                                        // the screen with RESULT_CANCELED.
                                        getActivity().setResult(Activity.RESULT_CANCELED);
                                        getActivity().finish();
                                    }
                                }
                            })
                            .positiveText(R.string.dialog_retry)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Retry resends the same connection and zone. Repeated
                                    // failures bring the dialog back each time, until the save
                                    // succeeds or the user discards.
                                    setCleanerDateTimeZone(connection, timeZone);
                                }
                            })
                            .show();
                }
            };

            // A Handler made with no arguments posts to the looper of the thread that creates it.
            new Handler().postDelayed(dialogRunnable, postDelay);
        }
    }

    /**
     * Shows a progress dialog, then sends the zone. Success ends the activity and failure goes to
     * showSaveErrorDialog, so nothing else in this fragment changes either way.
     */
    private void setCleanerDateTimeZone(final GatewayConnection connection, final DateTimeZone timeZone) {
        showProgressDialog();
        CleanerRequestHandler.setCleanerTimezone(connection, timeZone, new Response.Listener<TimeZoneResponse>() {
            @Override
            public void onResponse(TimeZoneResponse response) {
                if (getActivity() != null) {
                    Intent returnIntent = new Intent();
                    // Returns the inherited cleanerModel as it was; the response body is not read.
                    returnIntent.putExtra(CLEANER_MODEL_KEY, cleanerModel);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // showSaveErrorDialog checks for a detached fragment itself, so no check is needed
                // here.
                showSaveErrorDialog(connection, timeZone);
            }
        });
    }
}
