package nl.daldevio.android.link.library.climate.device.version;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The firmware version the climate device reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FanVersion {

    private String version;

    public String getVersion() {
        return version;
    }
}
