/*
 * Holds an on time, an off time and a status as a Serializable bean. Equality and hashing use all
 * three values, so two instances with the same times and status compare equal and hash alike.
 */
package nl.daldevio.android.link.library.link.automation.model.preventive;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.LocalTime;

public class PreventiveInfo implements Serializable {

    /**
     * In JSON the on time is carried under localOn and the off time under localOff, not under the
     * field names.
     */
    @JsonProperty("localOn")
    private LocalTime onTime;

    @JsonProperty("localOff")
    private LocalTime offTime;

    private PreventiveInfoStatusEnum status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PreventiveInfo)) return false;

        PreventiveInfo that = (PreventiveInfo) o;

        // Each time is compared null-safely, so two null times count as equal; the status is an
        // enum and is compared by identity.
        return (!(getOnTime() != null ? !getOnTime().equals(that.getOnTime()) : that.getOnTime() != null)) &&
               (!(getOffTime() != null ? !getOffTime().equals(that.getOffTime()) : that.getOffTime() != null)) &&
               (!(getStatus() != that.getStatus()));
    }

    @Override
    public int hashCode() {
        // A null member contributes 0, which keeps the hash consistent with equals when both sides
        // hold null.
        int result = (getOnTime() != null ? getOnTime().hashCode() : 0);
        result = 31 * result + (getOffTime() != null ? getOffTime().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        return result;
    }

    public LocalTime getOnTime() {
        return onTime;
    }

    public void setOnTime(LocalTime onTime) {
        this.onTime = onTime;
    }

    public LocalTime getOffTime() {
        return offTime;
    }

    public void setOffTime(LocalTime offTime) {
        this.offTime = offTime;
    }

    public PreventiveInfoStatusEnum getStatus() {
        return status;
    }

    public void setStatus(PreventiveInfoStatusEnum status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PreventiveInfo{" +
               "onTime=" + onTime +
               ", offTime=" + offTime +
               ", status=" + status +
               '}';
    }
}
