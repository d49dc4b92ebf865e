package nl.daldevio.android.link.library.climate.schedule.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A schedule task of the climate device: the id the device gave it, and its settings, kept as the
 * device and the caller give them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ScheduleTaskModel {

    private String id;

    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonAnySetter
    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
