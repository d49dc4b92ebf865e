/*
 * Shows an overlay with two pages, a schedule overview and a timer, under custom material tabs,
 * plus a subtitle line that says what is currently set. onCreateView builds the page titles, the
 * pager, the tabs and the listeners. The page-change listener and a broadcast receiver both call
 * updateSubtitle; the receiver is registered only between onResume and onPause. updateSubtitle
 * chooses the schedule or timer summary from the pager's current page and reads its data from the
 * App singleton. The inner adapter supplies the child fragments and the tab views, and it renames
 * the header title whenever a tab is selected.
 */
package nl.daldevio.android.cleaner.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.karim.MaterialTabs;

import java.util.ArrayList;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;
import nl.daldevio.android.cleaner.schedule.overview.ScheduleOverviewFragment;
import nl.daldevio.android.cleaner.schedule.timer.ScheduleTimerFragment;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleFragment extends BlurOverlayFragment {
	private static final String TAG = ScheduleFragment.class.getSimpleName();

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	/**
	 * Page titles, filled in onCreateView; the array length sets the adapter's page count and
	 * decides which tab counts as the last one.
	 */
	private String[] PAGES;
	private MaterialTabs materialTabs;
	/**
	 * Last page index reported while scrolling; it keeps the subtitle from being refreshed on
	 * every scroll frame.
	 */
	private int currentTab;

	private Context mContext;
	private TextView title;
	private TextView currentlyActive;

	/**
	 * Refreshes the subtitle when the sync service announces new schedule or timer data.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateSubtitle();
		}
	};

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_schedule, container, false);
		// This must be filled before the adapter is created below, because the adapter constructor
		// copies these titles and getCount reads the array length.
		PAGES = new String[]{
				inflater.getContext().getString(R.string.schedule_title),
				inflater.getContext().getString(R.string.timer_title)
		};

		setRootView(rootView);

		// An empty listener takes up taps on the overlay so they do not reach the views beneath
		// it.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {					/* Tap should not propagate */
			}
		});

		title = (TextView) rootView.findViewById(R.id.title);
		currentlyActive = (TextView) rootView.findViewById(R.id.active);

		mPager = (ViewPager) rootView.findViewById(R.id.scheduleViewPager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		materialTabs = (MaterialTabs) rootView.findViewById(R.id.material_tabs);
		materialTabs.setViewPager(mPager);

		final Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/lato-bold.ttf");
		final Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/lato-regular.ttf");

		materialTabs.setTypefaceSelected(boldFont);
		materialTabs.setTypefaceUnselected(regularFont);
		materialTabs.setTabPaddingLeftRight(0);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
				// onPageScrolled fires many times during one swipe, so comparing with the stored
				// index refreshes the subtitle only when the reported page changes. For example,
				// dragging from page 0 to page 1 reports position 0 until the swipe completes,
				// then 1.
				if (position != currentTab) {
					Log.v(TAG, String.format("scroll to %d, from %d", position, currentTab));
					currentTab = position;
					updateSubtitle();
				}
			}

			@Override
			public void onPageSelected(final int position) {
				updateSubtitle();
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});

		rootView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (getActivity() != null) {
					FragmentManager manager = getActivity().getSupportFragmentManager();
					manager.popBackStack();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CleanerSyncService.SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY);
		filter.addAction(CleanerSyncService.SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY);
		// Each registration here is undone in onPause; unregistering a receiver that is not
		// registered throws.
		getActivity().registerReceiver(receiver, filter);

		// Refreshes at once, because broadcasts sent while the fragment was paused were missed.
		updateSubtitle();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	private void updateSubtitle() {
		// Page 0 is the schedule overview; every other page is treated as the timer.
		if (mPager.getCurrentItem() == 0) {
			getCurrentSchedule();
		} else {
			getCurrentTimer();
		}
	}

	private void getCurrentSchedule() {
		CleanerScheduleItem[] items = App.getInstance().getCleanerSchedule();

		// The enabled state also serves as a flag: a null or empty schedule means no data has
		// arrived yet, so the text shows loading instead of no schedule.
		currentlyActive.setEnabled(items != null && items.length > 0);

		if (currentlyActive.isEnabled()) {
			CleanerScheduleItem item = ScheduleUtil.getScheduleItemForCurrentDay(items);

			// Having no entry for today and having an inactive entry for today both show the
			// no-schedule text.
			if (item != null && item.isActive()) {
					currentlyActive.setText(ScheduleUtil.getScheduleTime(item));
			} else {
					currentlyActive.setText(R.string.no_schedule_set);
			}
		} else {
			currentlyActive.setText(R.string.loading);
		}
	}

	private void getCurrentTimer() {

		TimerModel timer = App.getInstance().getTimer();
		// An active timer that has no execute time is treated as not set.
		if (timer.isActive() && timer.getExecuteTime() != null) {
			// The execute time is moved to the device's default zone before it is formatted as
			// 24-hour HH:mm. For example, a stored 13:30 UTC shows as 15:30 in a UTC+2 zone.
			DateTime executeDateTime = timer.getExecuteTime().withZone(DateTimeZone.getDefault());
			currentlyActive.setText(App.getInstance().getString(R.string.timer_starting_at, executeDateTime.toString("HH:mm")));
		} else {
			currentlyActive.setText(R.string.timer_not_set);
		}
	}

	/**
	 * Pager adapter for the schedule and timer pages, with custom tab views.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter implements MaterialTabs.CustomTabProvider {

		/**
		 * Copy of PAGES taken at construction; later changes to PAGES do not reach these titles.
		 */
		private final ArrayList<String> mTitles = new ArrayList<>();       //The Title of each Fragment

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);

			for (int i = 0; i < PAGES.length; i++) {
				mTitles.add(PAGES[i]);
			}
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return mTitles.get(position);
		}

		@Override
		public View getCustomTabView(final ViewGroup parent, final int position) {
			TextView tab = new TextView(getActivity());
			tab.setText(mTitles.get(position));
			tab.setGravity(Gravity.CENTER);

			return tab;
		}

		@Override
		public void onCustomTabViewSelected(final View view, final int position, final boolean selected) {
			if (view instanceof TextView) {
				// The first and last tabs get edge-shaped backgrounds, and any middle tab gets
				// plain white. With the two pages here, position 0 uses the first-child drawable
				// and position 1 the last-child drawable.
				Drawable background = position == 0 ? ContextCompat.getDrawable(mContext, R.drawable.tab_background_selected_first_child) :
						position == PAGES.length - 1 ? ContextCompat.getDrawable(mContext, R.drawable.tab_background_selected_last_child) :
								ContextCompat.getDrawable(mContext, R.color.white);

				((TextView) view).setTextColor(ContextCompat.getColor(mContext, R.color.black));
				view.setBackground(background);
				// Selecting a tab also renames the header title to that page's title.
				title.setText(mTitles.get(position));
			}
		}

		@Override
		public void onCustomTabViewUnselected(final View view, final int position, final boolean selected) {
			if (view instanceof TextView) {
				((TextView) view).setTextColor(ContextCompat.getColor(mContext, R.color.white));
				view.setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
			}
		}

		@Override
		public Fragment getItem(final int position) {
			switch (position) {
				case 0:
					return new ScheduleOverviewFragment();
				case 1:
					return new ScheduleTimerFragment();
				// Any index beyond the two pages is logged and falls back to a timer page, so the
				// adapter never returns null.
				default:
					Log.e(TAG, "Page request out of range");
					return new ScheduleTimerFragment();   // Default
			}
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}
	}
}
