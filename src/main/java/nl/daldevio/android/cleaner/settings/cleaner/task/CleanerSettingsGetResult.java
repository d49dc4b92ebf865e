package nl.daldevio.android.cleaner.settings.cleaner.task;

import java.io.Serializable;

import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;

import org.joda.time.DateTimeZone;

/**
 * Bundles the three values fetched by CleanerSettingsGetTask. Any of them is null when its request
 * failed or timed out. Serializing works only if CleanerModel and VersionInfo are Serializable as
 * well.
 */
public class CleanerSettingsGetResult implements Serializable {
    private CleanerModel model;
    private VersionInfo info;
    /**
     * Holds the cleaner's time zone, not a point in time.
     */
    private DateTimeZone dateTime;

    public CleanerSettingsGetResult(CleanerModel model, VersionInfo info, DateTimeZone dateTime) {
        this.model = model;
        this.info = info;
        this.dateTime = dateTime;
    }

    public CleanerModel getModel() {
        return model;
    }

    public void setModel(CleanerModel model) {
        this.model = model;
    }

    public VersionInfo getInfo() {
        return info;
    }

    public void setInfo(VersionInfo info) {
        this.info = info;
    }

    public DateTimeZone getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTimeZone dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "CleanerSettingsGetResult{" +
                "model=" + model +
                ", info=" + info +
                ", dateTime=" + dateTime +
                '}';
    }
}
