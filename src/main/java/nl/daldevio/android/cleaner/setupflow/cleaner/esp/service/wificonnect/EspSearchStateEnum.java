/*
 * Lists the states a cleaner search can report, from idle through searching to its outcome.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect;

public enum EspSearchStateEnum {
    READY,
    SEARCHING,
    CLEANER_FOUND,
    CLEANERS_FOUND,
    NO_CLEANERS_FOUND
}
