package nl.daldevio.android.link.library.cleaner.version;

import java.io.Serializable;

/**
 * The cleaner's firmware version, read from "version".
 */
public class VersionInfo implements Serializable {

    private String version;

    public String getVersion() {
        return version;
    }
}
