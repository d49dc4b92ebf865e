/*
 * Binds a fixed list of sound modes to single-select rows and reports taps to an
 * OnSoundModeSelectedListener. The adapter is itself the click listener of every row:
 * SoundModeViewHolder.update stores each row's enum as the view tag, and onClick reads that tag
 * back to tell which mode was tapped. Which row is checked depends only on selectedEnum, so
 * callers change it with setSelectedEnum and then call notifyDataSetChanged.
 */
package nl.daldevio.android.cleaner.settings.cleaner.sound.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;

public class SoundModeAdapter extends RecyclerView.Adapter<SoundModeViewHolder> implements View.OnClickListener {
    private static final String TAG = "SoundModeAdapter";

    private Context mContext;
    private List<SoundModeEnum> soundModeList;
    private SoundModeEnum selectedEnum;
    private OnSoundModeSelectedListener listener;

    public SoundModeAdapter(Context context, OnSoundModeSelectedListener listener, List<SoundModeEnum> soundModeList, SoundModeEnum selected) {
        this.mContext = context;
        this.soundModeList = soundModeList;
        this.selectedEnum = selected;
        this.listener = listener;
    }

    @Override
    public SoundModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundModeViewHolder(this, LayoutInflater.from(mContext).inflate(R.layout.list_row_single_select, parent, false));
    }

    @Override
    public void onBindViewHolder(SoundModeViewHolder holder, int position) {
        // A row is checked when its enum is identical to selectedEnum, and only the final position
        // hides its divider; with three modes, position 2 equals 3 - 1.
        holder.update(soundModeList.get(position), soundModeList.get(position) == selectedEnum, position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return soundModeList.size();
    }

    public SoundModeEnum getSelectedEnum() {
        return selectedEnum;
    }

    public void setSelectedEnum(SoundModeEnum selectedEnum) {
        this.selectedEnum = selectedEnum;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is the enum that SoundModeViewHolder.update set when the row was bound; any
            // exception from the cast or the listener is swallowed, so a failing tap does nothing.
            SoundModeEnum soundMode = (SoundModeEnum) v.getTag();
            listener.onSoundModeSelected(soundMode);

        } catch(Exception ex) {
            // Let it go
        }
    }

    public interface OnSoundModeSelectedListener {
        void onSoundModeSelected(SoundModeEnum soundModeEnum);
    }
}
