package nl.daldevio.android.link.library.link.timer.model;

/**
 * Holds the events a hub timer can go off on.
 */
public class TimerTaskModel {

    /**
     * A set time of day, or an offset from sunrise or sunset.
     */
    public enum Event {
        time,
        sunrise,
        sunset
    }
}
