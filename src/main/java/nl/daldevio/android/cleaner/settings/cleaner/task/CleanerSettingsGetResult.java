/*
 * Serializable container for the three values CleanerSettingsGetTask gathers: the cleaner model,
 * its version info and its time zone. Any field can be null, because the task stores null for each
 * request that fails or times out. The time zone is also null when no time zone response arrived.
 */
package nl.daldevio.android.cleaner.settings.cleaner.task;

import java.io.Serializable;

import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;

import org.joda.time.DateTimeZone;

public class CleanerSettingsGetResult implements Serializable {
    private CleanerModel model;
    private VersionInfo info;
    private DateTimeZone timeZone;

    public CleanerSettingsGetResult(CleanerModel model, VersionInfo info, DateTimeZone timeZone) {
        this.model = model;
        this.info = info;
        this.timeZone = timeZone;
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

    public DateTimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(DateTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        return "CleanerSettingsGetResult{" +
                "model=" + model +
                ", info=" + info +
                ", timeZone=" + timeZone +
                '}';
    }
}
