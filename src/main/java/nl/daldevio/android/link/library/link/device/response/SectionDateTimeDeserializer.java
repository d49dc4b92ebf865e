package nl.daldevio.android.link.library.link.device.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads a hub date-time from ISO-8601 text, keeping the offset it was written with; an empty
 * string gives null.
 */
public class SectionDateTimeDeserializer extends StdDeserializer<DateTime> {

    public SectionDateTimeDeserializer() {
        super(DateTime.class);
    }

    @Override
    public DateTime deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        String text = parser.getValueAsString();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text.trim());
    }
}
