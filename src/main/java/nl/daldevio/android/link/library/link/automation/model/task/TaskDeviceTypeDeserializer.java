/*
 * Reads a TaskModelV19 from JSON after one fix-up. When a task's device_type is web_device and the
 * task carries device_metadata, the metadata's device_type replaces the top-level value, so the
 * later binding picks the task class from the underlying device type. The adjusted tree is then
 * bound by a mapper built in objectMapper, not by the calling context.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;
import java.util.TimeZone;

import nl.daldevio.android.link.library.link.device.response.SectionDateTimeDeserializer;

import org.joda.time.DateTime;

public class TaskDeviceTypeDeserializer extends StdDeserializer<TaskModelV19> {
    private static final String TAG = TaskDeviceTypeDeserializer.class.getSimpleName();

    public TaskDeviceTypeDeserializer() {
        super(TaskModelV19.class);
    }

    /**
     * A new mapper is built on every call. It binds through fields only, with all other accessors
     * hidden, and ignores unknown properties. It works in UTC, writes dates as text with zone ids,
     * maps enums through toString and reads DateTime values with SectionDateTimeDeserializer.
     */
    public ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.configure(SerializationFeature.WRITE_DATES_WITH_ZONE_ID, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        mapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);

        final JodaModule module = new JodaModule();
        module.addDeserializer(DateTime.class, new SectionDateTimeDeserializer());
        mapper.registerModule(module);

        return mapper;
    }

    @Override
    public TaskModelV19 deserialize(final JsonParser parser, final DeserializationContext ctxt) throws IOException {
        JsonNode root = parser.readValueAsTree();
        try {

            String deviceType = null;

            // Example: {"device_type":"web_device","device_metadata":{"device_type":"abc"}} gets
            // device_type "abc"; the name match ignores case. A missing top-level or metadata
            // device_type throws here, and the catch below logs it, so the tree is bound
            // unchanged.
            if (root.has("device_metadata") && "web_device".equalsIgnoreCase(root.get("device_type").textValue())) {
                deviceType = root.get("device_metadata").get("device_type").textValue();
            }

            // An empty or absent metadata type leaves the tree as it is.
            if (deviceType != null && deviceType.length() > 0) {
                ObjectNode mutableTaskNode = (ObjectNode) root;
                mutableTaskNode.put("device_type", deviceType);

                Log.v(TAG, "adjusted json integration device action for " + deviceType);
            }

        } catch (Exception e) {
            Log.e(TAG, "error parsing", e);
        }

        // Binding happens outside the try, so failures here propagate to the caller.
        return objectMapper().treeToValue(root, TaskModelV19.class);
    }
}
