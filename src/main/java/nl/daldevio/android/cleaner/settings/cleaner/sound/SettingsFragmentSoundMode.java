/*
 * Shows the three selectable sound modes (Beeps, English, Off) as a vertical list and saves the
 * one the user taps to the cleaner. onCreateView builds the toolbar, the list and a spinning
 * loader, and initViews then attaches a SoundModeAdapter whose callback starts the save. getData
 * fetches the current CleanerModel into the inherited cleanerModel field, and updateView then
 * hides the loader and checks the matching row. A save goes through setCleanerSoundMode, which on
 * success finishes the activity with the updated model as its result and on failure offers retry
 * or discard through showSaveErrorDialog. Taps do nothing until cleanerModel has been loaded.
 */
package nl.daldevio.android.cleaner.settings.cleaner.sound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.settings.cleaner.sound.adapter.SoundModeAdapter;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

public class SettingsFragmentSoundMode extends BaseCleanerSettingsFragment {
    private final String TAG = SettingsFragmentSoundMode.class.getSimpleName();

    private View loaderView;
    private ImageView loadingSpinner;

    private RecyclerView soundModeView;
    private SoundModeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_sound_mode, container, false);

        // toolbar is inherited from BaseCleanerSettingsFragment; its back chevron calls the
        // activity's onBackPressed, the same as the system back button.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ToolbarHelper.setTitle(toolbar, R.string.cleaner_sound_mode);
        toolbar.setNavigationIcon(R.drawable.ic_back_chevron);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        soundModeView = (RecyclerView) rootView.findViewById(R.id.soundModeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        soundModeView.setLayoutManager(layoutManager);

        loaderView = rootView.findViewById(R.id.loaderContainer);
        loadingSpinner = (ImageView) rootView.findViewById(R.id.loader);
        // Turns from 0 to 360 degrees around the view's own centre (0.5 of its width and height);
        // with a linear interpolator and a 1000 ms duration, the spinner turns at a constant one
        // revolution per second without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        loadingSpinner.startAnimation(rotate);

        disableTouchEvents(rootView);

        // The adapter is created with Unknown selected, so no row is checked until updateView
        // receives a model.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The list order is the display order; the last entry, Off, is drawn without a divider by
        // the view holder.
        List<SoundModeEnum> soundModes = new ArrayList<>();
        soundModes.add(SoundModeEnum.Beeps);
        soundModes.add(SoundModeEnum.English);
        soundModes.add(SoundModeEnum.Off);

        adapter = new SoundModeAdapter(rootView.getContext(), new SoundModeAdapter.OnSoundModeSelectedListener() {
            @Override
            public void onSoundModeSelected(SoundModeEnum soundModeEnum) {
                // Only act once the cleaner model has been loaded
                if(cleanerModel != null && getActivity() != null) {
                    // Tapping the mode that is already stored needs no request, so the screen just
                    // closes.
                    if (cleanerModel.getSoundSetting().equals(soundModeEnum)) {
                        // Just cancel
                        getActivity().onBackPressed();
                    } else {
                        // Save new values
                        setCleanerSoundMode(connection, soundModeEnum);
                        // Marks the new row as checked at once, before the save returns; on
                        // failure the error dialog appears with this row still checked.
                        adapter.setSelectedEnum(soundModeEnum);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, soundModes, SoundModeEnum.Unknown);
        soundModeView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateView() {
        // While no model is present, the loader stays visible over the list.
        if(cleanerModel != null) {
            loaderView.setVisibility(View.INVISIBLE);
            adapter.setSelectedEnum(cleanerModel.getSoundSetting());
            adapter.notifyDataSetChanged();
        } else {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getData(final GatewayConnection connection) {
        // A failed fetch backs out of the screen, because the current setting is needed before a
        // tap is acted on.
        CleanerRequestHandler.getCleaner(connection, new Response.Listener<CleanerModel>() {
            @Override
            public void onResponse(CleanerModel cleanerModel) {
                // Stores the model in the inherited field that both the tap handler and updateView
                // read.
                SettingsFragmentSoundMode.this.cleanerModel = cleanerModel;
                updateView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Notify the user that a save error has occured and ask for action (Cancel or retry)
     */
    protected void showSaveErrorDialog(final GatewayConnection connection, final SoundModeEnum soundModeEnum) {
        if (getActivity() != null) {
            // When a dialog is open, it is dismissed and the error dialog follows 500 ms later so
            // the two do not overlap; otherwise the delay stays 0 and the dialog is posted to
            // appear on the next pass of the message queue.
            int delay = 0;
            if(dialog != null) {
                dialog.dismiss();
                delay = 500;
            }

            final Runnable showErrorRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment may have been detached during the delay.
                    if (getActivity() != null) {
                        dialog = new MaterialDialog.Builder(getContext())
                                .theme(Theme.DARK)
                                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                                .content(R.string.dialog_save_error_message)
                                .negativeText(R.string.dialog_discard)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (getActivity() != null) {
                                            // Discard ends the activity with RESULT_CANCELED and
                                            // no result data.
                                            getActivity().setResult(Activity.RESULT_CANCELED);
                                            getActivity().finish();
                                        }
                                    }
                                })
                                .positiveText(R.string.dialog_retry)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Retry repeats the same save with the same connection and
                                        // mode; a further failure comes back to this method.
                                        setCleanerSoundMode(connection, soundModeEnum);
                                    }
                                })
                                .show();
                    }
                }
            };
            // new Handler() binds to the looper of the calling thread; the Volley error listener
            // that calls this method runs on the main thread by default.
            new Handler().postDelayed(showErrorRunnable, delay);
        }
    }


    /*
        Saves the sound mode on the cleaner and finishes with the updated model as result.
     */
    private void setCleanerSoundMode(final GatewayConnection connection, final SoundModeEnum soundModeEnum) {
        showProgressDialog();
        CleanerRequestHandler.setCleanerSoundMode(connection, soundModeEnum, new Response.Listener<CleanerModel>() {
            @Override
            public void onResponse(CleanerModel cleanerModel) {
                if (getActivity() != null) {
                    Intent resultIntent = new Intent();
                    // The model returned by the save, not the earlier cleanerModel, is passed back
                    // under CLEANER_MODEL_KEY.
                    resultIntent.putExtra(CLEANER_MODEL_KEY, cleanerModel);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSaveErrorDialog(connection, soundModeEnum);
            }
        });
    }
}
