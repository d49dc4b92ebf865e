package nl.daldevio.android.link.library.link.automation.model.preventive;

/**
 * Whether a preventive schedule is on.
 */
public enum PreventiveInfoStatusEnum {
    on,
    off,
    unknown
}
