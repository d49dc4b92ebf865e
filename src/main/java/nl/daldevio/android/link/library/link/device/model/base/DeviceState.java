package nl.daldevio.android.link.library.link.device.model.base;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of a device's state. The values a subclass does not name are kept as the hub sent them and
 * written back out, so a state read from the hub and sent again loses nothing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceState implements Serializable {

    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonAnySetter
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceState)) return false;

        return values.equals(((DeviceState) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceState{" +
                "values=" + values +
                '}';
    }
}
