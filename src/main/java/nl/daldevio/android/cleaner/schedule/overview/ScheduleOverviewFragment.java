/*
 * Shows the week's cleaning schedule in a vertical list and opens a day editor when a row is
 * tapped. While the fragment is resumed, it listens for three broadcasts: schedule sync updates,
 * the start of a day edit and the end of a day edit. Each schedule refresh goes through
 * getSchedule. It reads the schedule held by App and pushes it, with the day currently being
 * saved, into the adapter when either one has changed.
 */
package nl.daldevio.android.cleaner.schedule.overview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.schedule.day.ScheduleDayFragment;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

public class ScheduleOverviewFragment extends Fragment {

	private final String TAG = ScheduleOverviewFragment.class.getSimpleName();

	private CleanerScheduleItem[] scheduleItems;

	private ScheduleOverviewAdapter weekListAdapter;

	private RecyclerView weekListView;

	private Context mContext;

	/**
	 * Starts at -1 so the first tap always passes the one-second check.
	 */
	private long lastClick = -1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getSchedule();
		}
	};

	/**
	 * Records which day is being saved and refreshes, so that day's row shows the saving text.
	 */
	private BroadcastReceiver editingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.hasExtra(ScheduleDayFragment.EDITED_TIMER_BROADCAST_WEEKDAY_KEY)) {
				Log.d(TAG, "edited timer");
				editedItem = (CleanerDayEnum) intent.getSerializableExtra(ScheduleDayFragment.EDITED_TIMER_BROADCAST_WEEKDAY_KEY);
				getSchedule();
			}
		}
	};

	/**
	 * Only clears the saving marker. The row shows its time again on the next getSchedule call,
	 * such as the one after a sync broadcast.
	 */
	private BroadcastReceiver editedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "edited timer");
			editedItem = null;
		}
	};
	private CleanerDayEnum editedItem;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedule_week, container, false);

		weekListView = (RecyclerView) v.findViewById(R.id.scheduleWeekListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		weekListView.setLayoutManager(layoutManager);

		// Created with an empty array; getSchedule in onResume fills it.
		weekListAdapter = new ScheduleOverviewAdapter(mContext, new CleanerScheduleItem[0], new ScheduleOverviewAdapter.OnDaySelectedListener() {
			@Override
			public void onDaySelected(CleanerScheduleItem cleanerScheduleItem) {

				// check if too soon after previous click
				if (System.currentTimeMillis() - lastClick > 1000) {
					// Taps less than 1000 ms after the last accepted one are ignored. For example,
					// a second tap 400 ms later opens no second day screen.
					lastClick = System.currentTimeMillis();
					ScheduleDayFragment fragment = new ScheduleDayFragment();
					fragment.setDay(cleanerScheduleItem);
					// The cast requires the host activity to be a HomeActivity.
					HomeActivity activity = (HomeActivity) getActivity();
					activity.replaceFragment(fragment, false);
				}
			}
		});

		weekListView.setAdapter(weekListAdapter);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onresume");

		// Every receiver registered here is unregistered in onPause. Unregistering a receiver that
		// was never registered throws, so the two methods must stay paired.
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(CleanerSyncService.SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY);
		getActivity().registerReceiver(receiver, receiverFilter);


		IntentFilter editingFilter = new IntentFilter();
		editingFilter.addAction(ScheduleDayFragment.EDITED_TIMER_BROADCAST);
		getActivity().registerReceiver(editingReceiver, editingFilter);

		IntentFilter editedFilter = new IntentFilter();
		editedFilter.addAction(ScheduleDayFragment.EDITED_TIMER_BROADCAST_DONE);
		getActivity().registerReceiver(editedReceiver, editedFilter);


		// Broadcasts sent while paused were missed, so the schedule is read again on every resume.
		getSchedule();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(editingReceiver);
		getActivity().unregisterReceiver(editedReceiver);
	}

	public void getSchedule() {
		Log.d(TAG, "getschedule");
		final CleanerScheduleItem[] newSchedule = App.getInstance().getCleanerSchedule();

		// A null or empty schedule leaves the current list untouched. Otherwise the adapter is
		// updated when the contents differ or the saving day changed. For example, an unchanged
		// schedule still rebinds when editedItem moves from null to a day.
		if (newSchedule != null && newSchedule.length > 0 &&
				(!Arrays.deepEquals(newSchedule, weekListAdapter.getSchedule()) || editedItem != weekListAdapter.getCurrentlySaving())) {

			Log.d(TAG, "" + Arrays.toString(newSchedule));

			weekListAdapter.setSchedule(newSchedule);
			weekListAdapter.setSavingItem(editedItem);
			// The notify is posted to the list view's queue, so it runs after the current message
			// instead of inside the receiver callback.
			weekListView.post(new Runnable() {
				@Override
				public void run() {
					weekListAdapter.notifyDataSetChanged();
				}
			});
			scheduleItems = newSchedule;
		}
	}

}
