package nl.daldevio.android.link.library.cleaner.control.move;

/**
 * A manual drive command; getTypeString() is the value posted as "direction".
 */
public enum MoveEnum {
    Forward("forward"),
    Backward("backward"),
    Left("left"),
    Right("right"),
    Stop("stop");

    private final String typeString;

    MoveEnum(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }
}
