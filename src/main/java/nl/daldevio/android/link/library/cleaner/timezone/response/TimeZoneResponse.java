package nl.daldevio.android.link.library.cleaner.timezone.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTimeZone;

/**
 * The cleaner's time zone, read from "timezone" (a zone ID such as "Europe/Amsterdam").
 */
public class TimeZoneResponse {

    @JsonProperty("timezone")
    private DateTimeZone timeZone;

    public DateTimeZone getTimeZone() {
        return timeZone;
    }
}
