package nl.daldevio.android.link.library.cleaner.status.model.base;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * What the cleaner is doing, read by name as "status". A status the library does not know reads
 * as Unknown.
 */
public enum CleanerStatusEnum {
    Working,
    Standby,
    CompletedWork,
    BatteryLow,
    Docking,
    Charging,
    ChargingFinished,
    Disconnected,
    Malfunction,
    Unknown;

    @JsonCreator
    public static CleanerStatusEnum fromName(String name) {
        for (CleanerStatusEnum status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return Unknown;
    }
}
