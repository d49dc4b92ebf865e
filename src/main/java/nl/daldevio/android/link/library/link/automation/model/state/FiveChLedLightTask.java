/*
 * Task whose state is an LedStateModel; the overrides only delegate to the superclass while fixing
 * the generic state type.
 */
package nl.daldevio.android.link.library.link.automation.model.state;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import nl.daldevio.android.link.library.link.automation.model.task.TaskModelV19;
import nl.daldevio.android.link.library.link.device.model.led.base.LedStateModel;

/**
 * The type name is read from the JSON's own device_type field and stays visible to the bean; a
 * missing or unmatched name falls back to this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = FiveChLedLightTask.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "device_type", visible = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FiveChLedLightTask extends TaskModelV19<LedStateModel> {

    @Override
    public LedStateModel getState() {
        return super.getState();
    }

    @Override
    public void setState(LedStateModel state) {
        super.setState(state);
    }
}
