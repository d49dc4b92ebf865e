package nl.daldevio.android.link.library.link.emergency.model;

/**
 * How long the hub waits before it informs the emergency contacts of an alarm; getType is the
 * value sent as "handling".
 */
public enum InformDelayEnum {
    Immediately("immediately"),
    OneMinute("1_minute"),
    FiveMinutes("5_minutes");

    private String type;

    InformDelayEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
