/*
 * Siren device model whose state is a SirenStateModel and whose type is always Siren.
 */
package nl.daldevio.android.link.library.link.device.model.siren;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;

/**
 * Jackson picks the class from the existing "type" property and keeps that property visible to the
 * model; SirenModel is the fallback class, and unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(defaultImpl = SirenModel.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME, visible = true)
public class SirenModel extends DeviceModel<SirenStateModel> implements Serializable {

    public static final String SIREN_KEY = "hw_siren";

    @Override
    public DeviceTypeEnum getType() {
        return DeviceTypeEnum.Siren;
    }
}
