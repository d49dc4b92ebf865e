/*
 * Holds the title, radio button and divider of one sound-mode row and fills them for a given
 * SoundModeEnum. The click listener passed in is attached to the whole row once, while update runs
 * on every rebind and stores the enum in the row's tag for that listener to read.
 */
package nl.daldevio.android.cleaner.settings.cleaner.sound.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.sound.base.SoundModeHelpers;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;

public class SoundModeViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private RadioButton button;
    private View divider;

    public SoundModeViewHolder(View.OnClickListener listener, View itemView) {
        super(itemView);

        title = (TextView)itemView.findViewById(R.id.title);
        button = (RadioButton)itemView.findViewById(R.id.radioButton);
        divider = itemView.findViewById(R.id.divider);
        itemView.setOnClickListener(listener);
    }

    public void update(SoundModeEnum soundModeEnum, boolean isSelected, boolean lastEntry) {
        itemView.setTag(soundModeEnum);
        this.title.setText(SoundModeHelpers.get(soundModeEnum).getTitleResource());
        this.button.setChecked(isSelected);

        // INVISIBLE rather than GONE keeps the last row the same height as the others.
        divider.setVisibility((lastEntry) ? View.INVISIBLE : View.VISIBLE);
    }
}
