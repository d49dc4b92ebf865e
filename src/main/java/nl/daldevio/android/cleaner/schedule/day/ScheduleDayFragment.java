/*
 * Edits one schedule day in an overlay with an on/off switch, a 24-hour start-time picker and a
 * geofence switch whose changes are only logged. setDay must run before the view is created,
 * because onCreateView reads the day being edited. Edits change only the working item; the back
 * button compares it with the baseline taken in setDay. When the two differ, the back button
 * broadcasts that the day is being edited and sends the item to the gateway, and the response
 * handlers broadcast completion on success or failure, while the screen closes straight away. The
 * remaining methods recolor the time picker by reaching into NumberPicker's private fields through
 * reflection.
 */
package nl.daldevio.android.cleaner.schedule.day;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kyleduo.switchbutton.SwitchButton;

import java.lang.reflect.Field;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

public class ScheduleDayFragment extends BlurOverlayFragment implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = ScheduleDayFragment.class.getSimpleName();

	/**
	 * Action names and the extra key for the broadcasts sent before and after a day is saved.
	 */
	public static final String EDITED_TIMER_BROADCAST = "editing_timer";
	public static final String EDITED_TIMER_BROADCAST_WEEKDAY_KEY = "editing_timer_day";
	public static final String EDITED_TIMER_BROADCAST_DONE = "editing_timer_done";

	private CleanerScheduleItem originalDay;
	private CleanerScheduleItem currentDay;
	private SwitchButton activeSwitch;
	private TimePicker timePicker;
	/**
	 * Fetched in onResume, so the back button uses whatever connection the App holds at the time
	 * of the last resume.
	 */
	private GatewayConnection connection;

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState) {
		FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_schedule_day, container, false);

		setRootView(rootView);
		disableTouchEvents(rootView);
		setEnterExitAnimation(null);

		activeSwitch = (SwitchButton) rootView.findViewById(R.id.scheduleDayActiveSwitch);
		SwitchButton geofenceSwitch = (SwitchButton) rootView.findViewById(R.id.scheduleGeofenceSwitch);

		activeSwitch.setOnCheckedChangeListener(this);
		geofenceSwitch.setOnCheckedChangeListener(this);

		// This runs after the listener is attached, so a change of state calls onCheckedChanged
		// and updateView before timePicker is assigned; the null checks in updateView cover that
		// case.
		activeSwitch.setChecked(currentDay.isActive());

		timePicker = (TimePicker) rootView.findViewById(R.id.startTimePicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(currentDay.getStartTime().getHourOfDay());
		timePicker.setCurrentMinute(currentDay.getStartTime().getMinuteOfHour());
		setTimePickerColor(timePicker, timePicker.getResources(), R.color.white);

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(final TimePicker timePicker, final int hour, final int minute) {
				// Only the hour and minute are replaced; the rest of the stored start time is
				// kept.
				currentDay.setStartTime(currentDay.getStartTime().withHourOfDay(hour).withMinuteOfHour(minute));
			}
		});

		rootView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (shouldSave()) {
					// The editing broadcast is queued 100 ms ahead. The save request and the back
					// navigation go on without waiting for that broadcast or for the response.
					sendOutEditingBroadcast(currentDay.getDay());
					CleanerRequestHandler.setCleanerScheduleItem(connection, currentDay,
						new Response.Listener<CleanerScheduleItem>() {
							@Override
							public void onResponse(CleanerScheduleItem item) {
								// The success and error paths both send the done broadcast, so
								// listeners can leave their editing state either way.
								sendOutEditedBroadcast();
								Log.d(TAG, "different item - saved");
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								sendOutEditedBroadcast();
								Log.e(TAG, "different item - error saving");
							}
						});

					// Leaves at once; the response handlers still run after the screen has closed.
					getActivity().onBackPressed();
				} else {
					Log.d(TAG, "same day - not saving");
					getActivity().onBackPressed();
				}
			}
		});

		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(Utils.longDay(getDay().getDay()));

		//Finally update the view
		updateView();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		connection = App.getInstance().getGatewayConnection();
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		switch (buttonView.getId()) {
			// Switching the day on or off is stored in the working item, and updateView applies it
			// to the picker.
			case R.id.scheduleDayActiveSwitch:    //Is active
				currentDay.setActive(isChecked);
				updateView();
				Log.i(TAG, String.format("Schedule active: %b", isChecked));
				break;
			// Geofencing changes are only logged; nothing is stored.
			case R.id.scheduleGeofenceSwitch:     //Geofencing
				Log.i(TAG, String.format("Geofenced: %b", isChecked));
				break;
		}
	}

	private void updateView() {
		if (currentDay != null) {
			if (activeSwitch != null) {
				activeSwitch.setChecked(currentDay.isActive());
			}

			if (timePicker != null) {
				timePicker.setEnabled(currentDay.isActive());
				// An inactive day shows the picker disabled at 20% opacity.
				timePicker.setAlpha(currentDay.isActive() ? 1 : 0.2f);

				// Sets the picker back to the stored time; the time listener then writes the same
				// hour and minute back.
				timePicker.setCurrentHour(currentDay.getStartTime().getHourOfDay());
				timePicker.setCurrentMinute(currentDay.getStartTime().getMinuteOfHour());
			}
		}
	}

	/**
	 * Builds originalDay as the baseline and currentDay as the working item, both with the copy
	 * constructor; shouldSave depends on edits to currentDay leaving originalDay unchanged.
	 */
	public void setDay(CleanerScheduleItem day) {
		//Make copy of the original for saving
		originalDay = new CleanerScheduleItem(day);
		currentDay = new CleanerScheduleItem(day);
	}

	public CleanerScheduleItem getDay() {
		return currentDay;
	}

	private boolean shouldSave() {
		// CleanerScheduleItem.equals decides whether to save, so editing values and then restoring
		// them sends nothing.
		return !originalDay.equals(currentDay);
	}

	/**
	 * The Handler is bound to the calling thread's looper, here the main thread of the click
	 * listener, and the day enum goes into the intent as a serializable extra.
	 */
	private void sendOutEditingBroadcast(final CleanerDayEnum day) {
		//Broadcast that this day is being edited, after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(EDITED_TIMER_BROADCAST);
				intent.putExtra(EDITED_TIMER_BROADCAST_WEEKDAY_KEY, day);
				App.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		}, 100);
	}

	private void sendOutEditedBroadcast() {
		//Broadcast that editing is done, after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(EDITED_TIMER_BROADCAST_DONE);
				App.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		}, 100);
	}

	/**
	 * Looks up the platform's internal hour, minute and am/pm view ids by name, then recolors each
	 * spinner's text and divider.
	 */
	private void setTimePickerColor(TimePicker timePicker, Resources resources, int colorId) {
		Resources system = Resources.getSystem();
		int color = resources.getColor(colorId);
		// getIdentifier returns 0 when no id by that name exists.
		int hour = system.getIdentifier("hour", "id", "android");
		int minute = system.getIdentifier("minute", "id", "android");
		int amPm = system.getIdentifier("amPm", "id", "android");
		NumberPicker mHourSpinner = (NumberPicker) timePicker.findViewById(hour);
		NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(minute);
		NumberPicker mAmPmSpinner = (NumberPicker) timePicker.findViewById(amPm);
		setNumberPickerTextColor(mHourSpinner, color);
		setNumberPickerTextColor(mMinuteSpinner, color);
		setNumberPickerTextColor(mAmPmSpinner, color);
		setDividerColor(mHourSpinner, color);
		setDividerColor(mMinuteSpinner, color);
		setDividerColor(mAmPmSpinner, color);
	}

	private void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = numberPicker.getChildAt(i);
			try {
				// Reads the private selector-wheel paint through reflection; if the field is
				// missing or cannot be accessed, a warning is logged and the picker keeps its
				// colors.
				Field f = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
				f.setAccessible(true);
				((Paint) f.get(numberPicker)).setColor(color);
				((EditText) child).setTextColor(color);
				numberPicker.invalidate();
			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
				Log.w("setNumberPickerTextClr", e);
			}
		}
	}

	private void setDividerColor(NumberPicker picker, int color) {
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			// Scans NumberPicker's declared fields for the private divider drawable, replaces it
			// with a flat color drawable, and stops after the first match.
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable dw = new ColorDrawable(color);
					pf.set(picker, dw);
				} catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
					Log.w("setNumberPickerTextClr", e);
				}
				break;
			}
		}
	}
}
