package nl.daldevio.android.link.library.link.automation.model.autosleepv13;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The hub's auto-sleep settings, with the values kept as the hub and the caller give them.
 */
public class AutoSleepModel {

    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonAnySetter
    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
