package nl.daldevio.android.link.library.link.geo.response;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A geofence event of this phone for the hub, and the hub's answer to it, with the values kept as given.
 */
public class GeofenceStatusModel {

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
