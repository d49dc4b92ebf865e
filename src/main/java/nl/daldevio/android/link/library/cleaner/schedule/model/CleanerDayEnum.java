package nl.daldevio.android.link.library.cleaner.schedule.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A day of the cleaner's weekly schedule. Declared Monday first, so values()[n - 1] is Joda's day
 * of week n. getValue() is the day's URL segment and its value as "day".
 */
public enum CleanerDayEnum {
    Monday("monday"),
    Tuesday("tuesday"),
    Wednesday("wednesday"),
    Thursday("thursday"),
    Friday("friday"),
    Saturday("saturday"),
    Sunday("sunday");

    private final String value;

    CleanerDayEnum(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }
}
