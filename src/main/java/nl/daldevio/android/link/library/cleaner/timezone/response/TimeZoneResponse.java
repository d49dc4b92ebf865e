package nl.daldevio.android.link.library.cleaner.timezone.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTimeZone;

/**
 * A device's time zone, as {"timezone": "Europe/Amsterdam"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeZoneResponse {

    @JsonProperty("timezone")
    private DateTimeZone timeZone;

    public DateTimeZone getTimeZone() {
        return timeZone;
    }
}
