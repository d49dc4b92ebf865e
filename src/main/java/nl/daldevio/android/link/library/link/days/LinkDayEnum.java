package nl.daldevio.android.link.library.link.days;

/**
 * The days of the week as the hub writes them.
 */
public enum LinkDayEnum {
    mon,
    tue,
    wed,
    thu,
    fri,
    sat,
    sun
}
