package nl.daldevio.android.link.library.cleaner.control.activity;

/**
 * An activity the cleaner is told to take up; getTypeString() is the value posted as "activity".
 */
public enum ActivityEnum {
    StartCleaning("startCleaning"),
    Charge("charge"),
    Suspend("suspend"),
    Unknown("unknown");

    private final String typeString;

    ActivityEnum(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }
}
