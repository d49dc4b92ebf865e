package nl.daldevio.android.link.library.cleaner.config.sound;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The cleaner's sound setting; getTypeString() is the value posted and read as "sound". A value
 * the library does not know reads as Unknown.
 */
public enum SoundModeEnum {
    Beeps("beeps"),
    English("english"),
    Off("off"),
    Unknown("unknown");

    private final String typeString;

    SoundModeEnum(String typeString) {
        this.typeString = typeString;
    }

    @JsonValue
    public String getTypeString() {
        return typeString;
    }

    @JsonCreator
    public static SoundModeEnum fromTypeString(String typeString) {
        for (SoundModeEnum mode : values()) {
            if (mode.typeString.equals(typeString)) {
                return mode;
            }
        }
        return Unknown;
    }
}
