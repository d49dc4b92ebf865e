/*
 * Binds an array of schedule items to a RecyclerView, one row per array element, in array order. A
 * single click listener, shared by every row, reads the tapped item from the row's tag and passes
 * it to the OnDaySelectedListener. The currentlySaving day decides which row shows the saving
 * text. The setters only store values, so the caller must notify the adapter afterwards.
 */
package nl.daldevio.android.cleaner.schedule.overview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

public class ScheduleOverviewAdapter extends RecyclerView.Adapter<ScheduleItemHolder> {

	private static final String TAG = ScheduleOverviewAdapter.class.getSimpleName();

	public interface OnDaySelectedListener {
		void onDaySelected(CleanerScheduleItem cleanerScheduleItem);
	}

	private Context context;
	private OnDaySelectedListener daySelectedListener;
	/**
	 * Starts empty so getItemCount and binding work before any data arrives.
	 */
	private CleanerScheduleItem[] schedule = new CleanerScheduleItem[0];

	private View.OnClickListener clickListener;
	private CleanerDayEnum currentlySaving = null;

	public ScheduleOverviewAdapter(Context context, CleanerScheduleItem[] schedule, OnDaySelectedListener listener) {
		// A null array keeps the empty default instead of storing null.
		if (schedule != null) {
			this.schedule = schedule;
		}
		this.context = context;
		this.daySelectedListener = listener;

		// One listener serves all holders; it depends on ScheduleItemHolder.update having set the
		// item as the row's tag.
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				daySelectedListener.onDaySelected((CleanerScheduleItem) v.getTag());
			}
		};
	}

	@Override
	public ScheduleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.list_row_subtext, parent, false);
		return new ScheduleItemHolder(itemView, clickListener);
	}

	@Override
	public void onBindViewHolder(ScheduleItemHolder holder, int position) {
		final CleanerScheduleItem item = schedule[position];
		// The day is compared by identity with the saving day. With seven items, only position 6
		// gets isLast true and hides its divider.
		holder.update(item, item.getDay() == currentlySaving, position == getItemCount() - 1);
	}

	@Override
	public int getItemCount() {
		return schedule.length;
	}

	public CleanerScheduleItem[] getSchedule() {
		return schedule;
	}

	/**
	 * Neither this nor setSavingItem refreshes the list; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setSchedule(CleanerScheduleItem[] schedule) {
		this.schedule = schedule;
	}

	public CleanerDayEnum getCurrentlySaving() {
		return currentlySaving;
	}

	public void setSavingItem(CleanerDayEnum editedItem) {
		this.currentlySaving = editedItem;
	}
}
