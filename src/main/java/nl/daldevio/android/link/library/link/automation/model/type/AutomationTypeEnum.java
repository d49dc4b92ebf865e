package nl.daldevio.android.link.library.link.automation.model.type;

/**
 * What starts a task: its timers or a sensor.
 */
public enum AutomationTypeEnum {
    timer,
    sensor,
    unknown
}
