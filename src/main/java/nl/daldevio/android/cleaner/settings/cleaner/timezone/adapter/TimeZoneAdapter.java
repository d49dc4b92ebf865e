/*
 * Binds a list of TimeZone objects to single-select rows and reports taps. The adapter is the
 * click listener for every row holder. Each holder tags its row with its zone, and onClick reads
 * that tag back and passes it to OnTimezoneSelectedListener.
 */
package nl.daldevio.android.cleaner.settings.cleaner.timezone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.TimeZone;

import nl.daldevio.android.cleaner.R;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> implements View.OnClickListener {
    private static final String TAG = TimeZoneAdapter.class.getSimpleName();
    private Context mContext;

    private List<TimeZone> timeZoneList;
    /**
     * Compared by reference in onBindViewHolder, so it must be the same instance held in
     * timeZoneList. An equal but distinct TimeZone leaves no row checked.
     */
    private TimeZone selectedTimeZone;
    private OnTimezoneSelectedListener listener;

    public TimeZoneAdapter(Context context, final OnTimezoneSelectedListener onTimezoneSelectedListener, List<TimeZone> timeZoneList, TimeZone selectedTimeZone) {
        this.mContext = context;
        this.timeZoneList = timeZoneList;
        this.selectedTimeZone = selectedTimeZone;
        this.listener = onTimezoneSelectedListener;

        Log.d(TAG, "selected timezone is " + selectedTimeZone);
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_row_single_select, parent, false);
        return new TimeZoneViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        TimeZone timeZone = timeZoneList.get(position);
        // Only the row at size minus one is flagged as last, so its divider is hidden. For
        // example, with 3 zones only position 2 gets isLast.
        holder.update(timeZone, timeZone == selectedTimeZone, position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return timeZoneList.size();
    }

    public TimeZone getSelectedTimeZone() {
        return selectedTimeZone;
    }

    public void setSelectedTimeZone(TimeZone selectedTimeZone) {
        // Rows redraw only when the caller also notifies the adapter of a change.
        this.selectedTimeZone = selectedTimeZone;
    }

    @Override
    public void onClick(View view) {
        // Any exception, from a tag that is not a TimeZone or from the listener, is discarded, so
        // a bad tap does nothing.
        try {
            TimeZone timeZone = (TimeZone) view.getTag();
            listener.onTimeZoneSelected(timeZone);
        } catch (Exception ignore) {

        }
    }

    public interface OnTimezoneSelectedListener {
        public void onTimeZoneSelected(TimeZone timeZone);
    }
}
