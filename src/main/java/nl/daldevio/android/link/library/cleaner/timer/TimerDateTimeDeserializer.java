package nl.daldevio.android.link.library.cleaner.timer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Reads a timer's "executesAt", an ISO-8601 date and time, keeping the offset it was sent with
 * (the cleaner's own time zone); an empty value reads as no time.
 */
public class TimerDateTimeDeserializer extends JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getValueAsString();
        return text == null || text.trim().length() == 0 ? null : DateTime.parse(text.trim());
    }
}
