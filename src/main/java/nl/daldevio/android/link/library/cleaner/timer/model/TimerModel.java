/*
 * Holds one cleaner timer: whether it is active, when it executes and its delay in minutes. The
 * execute time is read from the JSON field executesAt through a custom date deserializer. The copy
 * constructor shares the same DateTime reference, which is safe to share because Joda DateTime is
 * immutable. compareTo orders timers by execute time alone, while equals and hashCode also weigh
 * the active flag and the delay.
 */
package nl.daldevio.android.link.library.cleaner.timer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

import nl.daldevio.android.link.library.cleaner.timer.TimerDateTimeDeserializer;

import org.joda.time.DateTime;

public class TimerModel implements Comparable<TimerModel>, Serializable {

    private boolean active;

    /**
     * Mapped to the JSON name executesAt and parsed by TimerDateTimeDeserializer rather than
     * Jackson's default date handling; may be null when no execution is planned.
     */
    @JsonProperty("executesAt")
    @JsonDeserialize(using = TimerDateTimeDeserializer.class)
    private DateTime executeTime;

    @JsonProperty("delayMinutes")
    private int delayInMinutes;

    public TimerModel() {
    }

    public TimerModel(TimerModel model) {
        active = model.active;
        executeTime = model.executeTime;
        delayInMinutes = model.delayInMinutes;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public DateTime getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(DateTime executeTime) {
        this.executeTime = executeTime;
    }

    public int getDelayInMinutes() {
        return delayInMinutes;
    }

    public void setDelayInMinutes(int delayInMinutes) {
        this.delayInMinutes = delayInMinutes;
    }

    @Override
    public int compareTo(TimerModel o) {
        // sort timers based on their 'executeTime': the latest first, those without one last
        boolean equal = getExecuteTime() != null ? getExecuteTime().equals(o.getExecuteTime()) : o.getExecuteTime() == null;
        // Only the execute time is compared, so two timers that differ only in active or delay
        // compare as 0. Example: this at 10:00 and other at 12:00 makes isBefore true, so this
        // returns 1 and sorts after the later timer; a null time against a set one returns 1, and
        // two null times are equal and return 0.
        return equal ? 0 : getExecuteTime() == null ? 1 : o.getExecuteTime() == null ? -1
                : getExecuteTime().isBefore(o.executeTime) ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimerModel)) return false;

        TimerModel that = (TimerModel) o;

        if (isActive() != that.isActive()) return false;
        if (getDelayInMinutes() != that.getDelayInMinutes()) return false;
        // Compares execute times without risking a NullPointerException, treating two null times
        // as equal.
        return getExecuteTime() != null ? getExecuteTime().equals(that.getExecuteTime()) : that.getExecuteTime() == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal timers hash the same. Example: active
        // true, no execute time, delay 5 gives 1, then 31*1+0=31, then 31*31+5=966.
        int result = (isActive() ? 1 : 0);
        result = 31 * result + (getExecuteTime() != null ? getExecuteTime().hashCode() : 0);
        result = 31 * result + getDelayInMinutes();
        return result;
    }

    @Override
    public String toString() {
        return "TimerModel{" +
                "active=" + active +
                ", executeTime=" + executeTime +
                ", delayInMinutes=" + delayInMinutes +
                '}';
    }
}
