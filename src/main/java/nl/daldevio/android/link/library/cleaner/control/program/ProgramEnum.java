package nl.daldevio.android.link.library.cleaner.control.program;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A cleaning program; getTypeString() is the value posted and read as "program". A value the
 * library does not know reads as Unknown.
 */
public enum ProgramEnum {
    Auto("auto"),
    DeepClean("deepClean"),
    Edge("edge"),
    Max("max"),
    Random("random"),
    Silent("silent"),
    Spot("spot"),
    Unknown("unknown");

    private final String typeString;

    ProgramEnum(String typeString) {
        this.typeString = typeString;
    }

    @JsonValue
    public String getTypeString() {
        return typeString;
    }

    @JsonCreator
    public static ProgramEnum fromTypeString(String typeString) {
        for (ProgramEnum program : values()) {
            if (program.typeString.equals(typeString)) {
                return program;
            }
        }
        return Unknown;
    }

    /**
     * The programs a user can pick: every program but Unknown, in declaration order.
     */
    public static List<ProgramEnum> validValues() {
        List<ProgramEnum> programs = new ArrayList<>();
        for (ProgramEnum program : values()) {
            if (program != Unknown) {
                programs.add(program);
            }
        }
        return programs;
    }
}
