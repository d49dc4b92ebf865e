/*
 * Jackson reads a device into a subclass chosen by its "type" key, then also feeds that key to
 * setType, so type is set from the payload on the subclasses too. Unknown payload keys are dropped
 * on read, and null fields are left out on write. equals compares id, type, status, the three
 * flags, name and state; hashCode uses a subset of these.
 */
package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.integration.IntegrationDeviceModel;
import nl.daldevio.android.link.library.link.device.model.scene.SceneDeviceModel;
import nl.daldevio.android.link.library.link.device.model.siren.SirenModel;

/**
 * A device on the hub. The subclass is picked from the "type" value in the payload, which stays
 * visible to the model; an unlisted type gives this base class.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DeviceModel.class)
@JsonSubTypes({
        // Both "web_device" and "cleaner" map to IntegrationDeviceModel; any other key, or none,
        // gives DeviceModel itself through defaultImpl.
        @JsonSubTypes.Type(value = SirenModel.class, name = SirenModel.SIREN_KEY),
        @JsonSubTypes.Type(value = SceneDeviceModel.class, name = SceneDeviceModel.SCENE_KEY),
        @JsonSubTypes.Type(value = IntegrationDeviceModel.class, names = {"web_device", "cleaner"})
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceModel<T extends DeviceState> implements Serializable {

    private int id;
    // The annotation lets Jackson read and write this private field, which has no getter or
    // setter.
    @JsonProperty
    private String name;
    // Stays Unknown when "type" is missing; unmatched keys also read as Unknown through
    // fromString.
    private DeviceTypeEnum type = DeviceTypeEnum.Unknown;
    // Unlike type it has no default, so it stays null when absent and is then left out on write.
    private DeviceStatusEnum status;
    // On DeviceModel itself and on raw subclasses, T resolves to its bound, so the state reads as
    // a plain DeviceState that keeps every key in its map.
    @JsonProperty
    private T state;
    private boolean preventive;
    private boolean alarmLight;
    private boolean security;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DeviceTypeEnum getType() {
        return type;
    }

    public void setType(DeviceTypeEnum type) {
        this.type = type;
    }

    public DeviceStatusEnum getStatus() {
        return status;
    }

    public void setStatus(DeviceStatusEnum status) {
        this.status = status;
    }

    public boolean isPreventive() {
        return preventive;
    }

    public void setPreventive(boolean preventive) {
        this.preventive = preventive;
    }

    public boolean isAlarmLight() {
        return alarmLight;
    }

    public void setAlarmLight(boolean alarmLight) {
        this.alarmLight = alarmLight;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a base DeviceModel with the same fields.
        if (!(o instanceof DeviceModel)) return false;

        DeviceModel that = (DeviceModel) o;
        if (getId() != that.getId()) return false;
        if (getType() != that.getType()) return false;
        if (getStatus() != that.getStatus()) return false;
        if (isPreventive() != that.isPreventive() || isAlarmLight() != that.isAlarmLight() || isSecurity() != that.isSecurity()) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return state != null ? state.equals(that.state) : that.state == null;
    }

    @Override
    public int hashCode() {
        // Leaves out the three flags; this stays consistent with equals, since every field hashed
        // here is also compared there.
        int result = getId();
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + getType() +
                ", status=" + status +
                ", state=" + state +
                '}';
    }
}
