package nl.daldevio.android.link.library.climate.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTimeZone;

/**
 * The climate device's settings; its time zone travels as "timezone".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSettings {

    @JsonProperty("timezone")
    private DateTimeZone timeZone;

    public DateTimeZone getTimeZone() {
        return timeZone;
    }
}
