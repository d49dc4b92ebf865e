/*
 * Writes a DeviceTypeEnum as a JSON string. It asks the shared mapper which DeviceModel subclass
 * the type maps to, then writes web_device for integration devices and the type's own string
 * otherwise.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import nl.daldevio.android.link.library.base.request.JacksonRequest;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;
import nl.daldevio.android.link.library.link.device.model.base.integration.IntegrationDeviceModel;

public class CustomDeviceTypeSerializer extends StdSerializer<DeviceTypeEnum> {

    private final String TAG = CustomDeviceTypeSerializer.class.getSimpleName();

    /**
     * Constructs a new serializer.
     *
     * @param t The type to handle.
     */
    public CustomDeviceTypeSerializer(Class<DeviceTypeEnum> t) {
        super(t);
    }

    /**
     * The no-argument form lets the serializer be created reflectively, for example by Jackson,
     * and passes null as the handled type.
     */
    public CustomDeviceTypeSerializer() {
        this(null);
    }

    @Override
    public void serialize(DeviceTypeEnum deviceType, JsonGenerator gen, SerializerProvider provider) throws IOException {

        if (deviceType != null) {
            try {
                // For a type whose getType() returns "abc" the probe is {"type":"abc"}. Reading it
                // as DeviceModel lets the mapper's own type handling pick the subclass, so the
                // check below depends on that mapping.
                String json = "{\"type\":\"" + deviceType.getType() + "\"}";
                DeviceModel deviceModel = JacksonRequest.mapper.readValue(json, DeviceModel.class);

                /* Integration devices are written as type 'web_device' */
                if (deviceModel instanceof IntegrationDeviceModel) {
                    gen.writeString("web_device");
                } else {
                    gen.writeString(deviceType.getType());
                }

            } catch (IOException e) {
                // A failure is logged and passed on, so the serialization fails rather than leave
                // the field without a value.
                e.printStackTrace();
                Log.d(TAG, "IOException: " + e);
                throw e;
            }
        }
    }
}
