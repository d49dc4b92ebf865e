/*
 * Holds one single-select row: the zone's display name, a radio button for the selected state, and
 * a divider that is hidden on the last row. A click on the whole row goes to the listener given at
 * construction.
 */
package nl.daldevio.android.cleaner.settings.cleaner.timezone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.TimeZone;

import nl.daldevio.android.cleaner.R;

public class TimeZoneViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private RadioButton button;
    private View divider;

    public TimeZoneViewHolder(View.OnClickListener onClickListener, View itemView) {
        super(itemView);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.button = (RadioButton) itemView.findViewById(R.id.radioButton);
        this.divider = itemView.findViewById(R.id.divider);

        itemView.setOnClickListener(onClickListener);
    }

    public void update(TimeZone timeZone, boolean checked, boolean isLast) {
        // Reset on every bind, so a recycled row reports the zone it now shows rather than an
        // earlier one.
        itemView.setTag(timeZone);

        title.setText(timeZone.getDisplayName());
        button.setChecked(checked);
        divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
    }
}
