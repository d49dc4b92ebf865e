/*
 * Holds one schedule entry as the cleaner's schedule read returns it. The app edits the active
 * flag and the start time through setters, but the day has no setter, so it stays as read or
 * copied. The copy constructor and value equality together let an edited copy be compared with the
 * item it came from.
 */
package nl.daldevio.android.link.library.cleaner.schedule.model;

import org.joda.time.LocalTime;

/**
 * One day of the cleaner's weekly schedule: whether it cleans that day, and at what time of day
 * ("startTime", 24-hour "HH:mm").
 */
public class CleanerScheduleItem {

    private CleanerDayEnum day;
    private boolean active;
    private LocalTime startTime;

    public CleanerScheduleItem() {
    }

    /**
     * Setters on the copy leave the source unchanged, because the fields hold an enum, a boolean
     * and an immutable Joda LocalTime.
     */
    public CleanerScheduleItem(CleanerScheduleItem item) {
        day = item.day;
        active = item.active;
        startTime = item.startTime;
    }

    public CleanerDayEnum getDay() {
        return day;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CleanerScheduleItem)) return false;

        CleanerScheduleItem that = (CleanerScheduleItem) o;

        if (active != that.active) return false;
        if (day != that.day) return false;
        return startTime != null ? startTime.equals(that.startTime) : that.startTime == null;
    }

    @Override
    public int hashCode() {
        // Example: day null, active true and startTime null give 0, then 31·0+1 = 1, then 31·1+0 =
        // 31.
        int result = day != null ? day.hashCode() : 0;
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        return result;
    }
}
