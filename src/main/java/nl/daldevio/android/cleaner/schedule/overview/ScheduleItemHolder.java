/*
 * Shows one day of the cleaning schedule as a list row, with the day name, a subtext line and a
 * divider. The constructor looks up the row's views once and attaches the click listener it is
 * given. update() fills them each time the adapter binds a schedule item. The subtext shows a
 * saving message, the start time, or nothing.
 */
package nl.daldevio.android.cleaner.schedule.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

public class ScheduleItemHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ScheduleItemHolder.class.getSimpleName();

    private TextView title;
    private TextView timeView;
    private View divider;
    private ImageView chevron;
    private ImageView loader;

    public ScheduleItemHolder(final View itemView, View.OnClickListener clickListener) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        timeView = (TextView) itemView.findViewById(R.id.subtext);
        divider = itemView.findViewById(R.id.divider);
        loader = (ImageView) itemView.findViewById(R.id.loader);
        chevron = (ImageView) itemView.findViewById(R.id.listItemChevron);

        itemView.setOnClickListener(clickListener);
    }

    public void update(final CleanerScheduleItem item, boolean currentlySaving, boolean isLast) {

        // The shared click listener in the adapter reads this tag back to learn which item was
        // tapped.
        itemView.setTag(item);

        title.setText(Utils.longDay(item.getDay()));

        // While this day is being saved, the saving text replaces the time, even for an active
        // item.
        if (currentlySaving) {
            timeView.setText(R.string.saving);
        } else {

            if (item.isActive()) {
                // The pattern HH:mm gives a 24-hour time, so a start at 7:05 in the evening shows
                // as 19:05.
                timeView.setText(item.getStartTime().toString("HH:mm"));
            } else {
                // Holders are recycled, so the text must be cleared here or a time from an earlier
                // row would stay.
                timeView.setText("");
            }
        }

        // INVISIBLE keeps the divider's space, so the last row keeps the same height as the
        // others.
        divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
    }

}
