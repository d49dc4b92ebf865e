/*
 * Holds one automation task bound to a device, with its target state, an optional sensor trigger,
 * a preset, start and stop timers and weekdays, and maps it to and from JSON with Jackson. When
 * reading JSON, the device_type value picks the concrete subclass that carries the device-specific
 * state. A missing or unlisted value yields this base class. Field-wise equals and hashCode let
 * tasks be compared, and deepClone copies a whole task, including timers and state, through Java
 * serialization.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import nl.daldevio.android.link.library.link.automation.model.state.CleanerTask;
import nl.daldevio.android.link.library.link.automation.model.state.DimmerSocketTask;
import nl.daldevio.android.link.library.link.automation.model.state.EnergySwitchTask;
import nl.daldevio.android.link.library.link.automation.model.state.FiveChLedLightTask;
import nl.daldevio.android.link.library.link.automation.model.state.TwoChLedLightTask;
import nl.daldevio.android.link.library.link.automation.model.timer.TimerModel;
import nl.daldevio.android.link.library.link.automation.model.type.AutomationTypeEnum;
import nl.daldevio.android.link.library.link.days.LinkDayEnum;
import nl.daldevio.android.link.library.link.device.model.base.DeviceState;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;
import nl.daldevio.android.link.library.link.preset.model.LinkPresetEnum;

/**
 * Null reference fields are left out of the JSON. deviceId and autoOffSeconds are primitives, so
 * they are always written, as 0 when never set.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "device_type",
        visible = true,
        defaultImpl = TaskModelV19.class
)
@JsonSubTypes({
        // The type id is read from the existing device_type property and, being visible, also
        // fills deviceType. For example, "hw_dimmer" builds a DimmerSocketTask, while a missing or
        // unlisted value falls back to TaskModelV19 through defaultImpl. Writing adds no separate
        // id, so the id in the output is whatever CustomDeviceTypeSerializer writes for
        // deviceType.
        @JsonSubTypes.Type(value = FiveChLedLightTask.class, name = "hw_led_light_5ch"),
        @JsonSubTypes.Type(value = TwoChLedLightTask.class, name = "hw_led_light_2ch"),
        @JsonSubTypes.Type(value = EnergySwitchTask.class, name = "hw_energy_switch"),
        @JsonSubTypes.Type(value = DimmerSocketTask.class, name = "hw_dimmer"),
        @JsonSubTypes.Type(value = CleanerTask.class, name = "cleaner")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskModelV19<T extends DeviceState> implements Serializable {
    private final String TAG = TaskModelV19.class.getSimpleName();

    // Null in a new task and, while null, omitted from JSON output.
    private Integer id;
    private AutomationTypeEnum type;

    @JsonProperty("device_id")
    private int deviceId;
    // Defaults to Unknown rather than null, so a task built in code carries a device type even
    // before one is set.
    @JsonProperty("device_type")
    @JsonSerialize(using = CustomDeviceTypeSerializer.class)
    private DeviceTypeEnum deviceType = DeviceTypeEnum.Unknown;
    // Typed by T, which is bounded by DeviceState. The field is protected, so subclasses can reach
    // it directly.
    protected T state;

    @JsonProperty("sensor_id")
    private Integer sensorId;
    @JsonProperty("sensor_value")
    private String sensorValue;
    private LinkPresetEnum preset;
    @JsonProperty("only_when_dark")
    private Boolean onlyWhenDark;
    @JsonProperty("auto_off_seconds")
    private int autoOffSeconds;
    private String name;

    @JsonProperty("start_timer")
    private TimerModel startTimer;
    @JsonProperty("stop_timer")
    private TimerModel stopTimer;
    private List<LinkDayEnum> days;

    public TaskModelV19() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AutomationTypeEnum getType() {
        return type;
    }

    public void setType(AutomationTypeEnum type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public T getState() {
        return state;
    }

    // Marks this setter as the way Jackson fills state when reading JSON.
    @JsonProperty
    public void setState(T state) {
        this.state = state;
    }

    public Integer getSensorId() {
        return sensorId;
    }

    public void setSensorId(Integer sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public void setSensorValue(String sensorValue) {
        this.sensorValue = sensorValue;
    }

    public LinkPresetEnum getPreset() {
        return preset;
    }

    public void setPreset(LinkPresetEnum preset) {
        this.preset = preset;
    }

    // Returns the wrapper, so null means the flag was never set. Unboxing that null into a boolean
    // would throw a NullPointerException.
    public Boolean isOnlyWhenDark() {
        return onlyWhenDark;
    }

    public void setOnlyWhenDark(Boolean onlyWhenDark) {
        this.onlyWhenDark = onlyWhenDark;
    }

    public int getAutoOffSeconds() {
        return autoOffSeconds;
    }

    public void setAutoOffSeconds(int autoOffSeconds) {
        this.autoOffSeconds = autoOffSeconds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TimerModel getStartTimer() {
        return startTimer;
    }

    public void setStartTimer(TimerModel timer) {
        this.startTimer = timer;
    }

    public TimerModel getStopTimer() {
        return stopTimer;
    }

    public void setStopTimer(TimerModel timer) {
        this.stopTimer = timer;
    }

    public List<LinkDayEnum> getDays() {
        return days;
    }

    public void setDays(List<LinkDayEnum> days) {
        this.days = days;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The wildcard instanceof test lets instances of subclasses pass the type check as well.
        if (!(o instanceof TaskModelV19<?>)) return false;

        TaskModelV19 that = (TaskModelV19) o;
        if (getDeviceId() != that.getDeviceId()) return false;
        if (getAutoOffSeconds() != that.getAutoOffSeconds()) return false;
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        // Enum fields are compared with != because each enum constant is a single instance. This
        // also treats two nulls as equal.
        if (getType() != that.getType()) return false;
        if (getDeviceType() != that.getDeviceType()) return false;
        // The state is compared through its own equals, so two tasks match only if their device
        // states report equality.
        if (getState() != null ? !getState().equals(that.getState()) : that.getState() != null)
            return false;
        if (getSensorId() != null ? !getSensorId().equals(that.getSensorId()) : that.getSensorId() != null)
            return false;
        if (getSensorValue() != null ? !getSensorValue().equals(that.getSensorValue()) : that.getSensorValue() != null)
            return false;
        if (getPreset() != that.getPreset()) return false;
        if (onlyWhenDark != null ? !onlyWhenDark.equals(that.onlyWhenDark) : that.onlyWhenDark != null)
            return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) return false;
        if (getStartTimer() != null? !getStartTimer().equals(that.getStartTimer()) : that.getStartTimer() != null) return false;
        if (getStopTimer() != null? !getStopTimer().equals(that.getStopTimer()) : that.getStopTimer() != null) return false;
        if (getDays() != null ? !getDays().equals(that.getDays()) : that.getDays() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, combining them as result = 31 * result +
        // fieldHash, with null counted as 0. For example, with id and type null and deviceId 5,
        // result is 0, then 0, then 5 after the third step. Equal tasks therefore always hash
        // alike.
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + getDeviceId();
        result = 31 * result + (getDeviceType() != null ? getDeviceType().hashCode() : 0);
        result = 31 * result + (getState() != null ? getState().hashCode() : 0);
        result = 31 * result + (getSensorId() != null ? getSensorId().hashCode() : 0);
        result = 31 * result + (getSensorValue() != null ? getSensorValue().hashCode() : 0);
        result = 31 * result + (getPreset() != null ? getPreset().hashCode() : 0);
        result = 31 * result + (onlyWhenDark != null ? onlyWhenDark.hashCode() : 0);
        result = 31 * result + getAutoOffSeconds();
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getStartTimer() != null? getStartTimer().hashCode() : 0);
        result = 31 * result + (getStopTimer() != null? getStopTimer().hashCode() : 0);
        result = 31 * result + (getDays() != null ? getDays().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskModelV19{" +
                "id=" + id +
                ", type=" + type +
                ", deviceId=" + deviceId +
                ", deviceType=" + deviceType +
                ", state=" + state +
                ", sensorId=" + sensorId +
                ", sensorValue='" + sensorValue + '\'' +
                ", preset=" + preset +
                ", onlyWhenDark=" + onlyWhenDark +
                ", autoOffSeconds=" + autoOffSeconds +
                ", name='" + name + '\'' +
                ", startTimer=" + startTimer +
                ", stopTimer=" + stopTimer +
                ", days=" + days +
                '}';
    }

    /**
     * Copies the task through Java serialization; returns null if that fails.
     */
    public static TaskModelV19 deepClone(TaskModelV19 original) {
        // Every object reachable from the task, including state, the timers and the days list,
        // must be Serializable. Otherwise writeObject throws NotSerializableException, which lands
        // in the catch below.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A null original is written as a null reference, read back as null, and returned as
            // null without an exception.
            oos.writeObject(original);
            // The bytes just written are fed straight back in, so the result shares no mutable
            // objects with the original.
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Java serialization records the runtime class, so a subclass task comes back as that
            // subclass, not as a plain TaskModelV19.
            return (TaskModelV19) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
