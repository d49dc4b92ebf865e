/*
 * Static helpers that pick schedule entries out of an array and format a start time; a null array,
 * null entries or a missing time give null or an empty string instead of throwing.
 */
package nl.daldevio.android.cleaner.schedule;

import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

import org.joda.time.DateTime;

public class ScheduleUtil {

	public static CleanerScheduleItem getScheduleItemForCurrentDay(CleanerScheduleItem[] items) {
		DateTime currentTime = DateTime.now();
		// Joda numbers Monday 1 through Sunday 7, so subtracting one indexes the enum constants in
		// declaration order. For example, Wednesday (3) selects values()[2].
		CleanerDayEnum currentDay = CleanerDayEnum.values()[currentTime.getDayOfWeek() - 1];
		if (items != null) {
			for (CleanerScheduleItem item : items) {
				// The first match wins, so a later entry for the same day is ignored.
				if (item != null && item.getDay() == currentDay) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first active entry in array order, or null if there is none.
	 */
	public static CleanerScheduleItem getActiveScheduleItem(CleanerScheduleItem[] items) {
		if (items != null) {
			for (CleanerScheduleItem item : items) {
				if (item != null && item.isActive()) {
					return item;
				}
			}
		}
		return null;
	}

	public static String getScheduleTime(CleanerScheduleItem item) {
		if (item != null && item.getStartTime() != null) {
			return item.getStartTime().toString("HH:mm");
		} else {
			return "";
		}
	}
}
