/*
 * Describes when a task starts or stops: either at a fixed clock time, or at sunrise or sunset
 * shifted by an offset in seconds, chosen by event. Jackson maps it to JSON and omits null fields,
 * and the hasValid checks tell whether the value that the event needs is present.
 */
package nl.daldevio.android.link.library.link.automation.model.timer;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nl.daldevio.android.link.library.link.timer.model.TimerTaskModel;

import org.joda.time.LocalTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TimerModel implements Serializable {
    private TimerTaskModel.Event event;

    /**
     * The pattern HH:mm has no seconds, so a time of 07:30:45 is written as "07:30".
     */
    @JsonFormat(pattern = "HH:mm", shape = JsonFormat.Shape.STRING)
    private LocalTime time;

    /**
     * Checked by hasValidOffset only when event is sunrise or sunset. For a time event it plays no
     * part in validity.
     */
    @JsonProperty("offset_seconds")
    private Integer offsetSeconds;

    public TimerModel() {}


    public TimerTaskModel.Event getEvent() {
        return event;
    }

    public void setEvent(TimerTaskModel.Event event) {
        this.event = event;
    }

    public LocalTime getTime() {
        return time;
    }

    public void setTime(LocalTime time) {
        this.time = time;
    }

    public Integer getOffsetSeconds() {
        return offsetSeconds;
    }

    public void setOffsetSeconds(Integer offsetSeconds) {
        this.offsetSeconds = offsetSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimerModel)) return false;

        TimerModel that = (TimerModel) o;

        if (getEvent() != that.getEvent()) return false;
        if (getTime() != null ? !getTime().equals(that.getTime()) : that.getTime() != null) return false;
        //noinspection SimplifiableIfStatement
        if (getOffsetSeconds() != null ? !getOffsetSeconds().equals(that.getOffsetSeconds()) : that.getOffsetSeconds() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, with null counted as 0, keeping equal
        // timers at equal hashes.
        int result = getEvent() != null ? getEvent().hashCode() : 0;
        result = 31 * result + (getTime() != null ? getTime().hashCode() : 0);
        result = 31 * result + (getOffsetSeconds() != null ? getOffsetSeconds().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TimerModel{" +
                "event=" + event +
                ", time=" + time +
                ", offsetSeconds=" + offsetSeconds +
                '}';
    }

    /**
     * Copies the timer through Java serialization; returns null if that fails.
     */
    public TimerModel deepClone(TimerModel original){
        // Produces a new TimerModel whose event, time and offsetSeconds are equal to those of the
        // argument. Any serialization failure is caught below.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(original);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (TimerModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Kept out of JSON so the helper is not written as a property.
     */
    @JsonIgnore
    public boolean eventIsTime() {
        return this.getEvent() == TimerTaskModel.Event.time;
    }

    @JsonIgnore
    public boolean eventIsOffset() {
        // Both sunrise and sunset count as offset events. Any other event, including null, gives
        // false.
        return this.getEvent() == TimerTaskModel.Event.sunrise || this.getEvent() == TimerTaskModel.Event.sunset;
    }

    public boolean hasValidTime() {
        return this.eventIsTime() && this.getTime() != null;
    }

    public boolean hasValidOffset() {
        return this.eventIsOffset() && this.getOffsetSeconds() != null;
    }

    /**
     * True when the event has the value it needs: event time with a time set, or sunrise or sunset
     * with offsetSeconds set. For example, event sunset with time 08:00 and no offset gives false,
     * because a time is ignored for offset events.
     */
    public boolean hasValidFields() {
        return this.hasValidTime() || this.hasValidOffset();
    }

}
