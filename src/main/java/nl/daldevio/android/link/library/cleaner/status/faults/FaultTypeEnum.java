/*
 * The constants carry no strings or lookup method of their own, so Jackson matches each reported
 * fault to a constant by its exact name. Renaming a constant changes which reported text it reads.
 */
package nl.daldevio.android.link.library.cleaner.status.faults;

/**
 * A fault the cleaner reports, read by name from the "faults" list.
 */
public enum FaultTypeEnum {
    LeftWheelOverload,
    RightWheelOverload,
    LeftBrush,
    RightBrush,
    FanFault,
    BottomPowerSwitchNotClosed,
    DustBinFull,
    DustBinNotInstalled,
    LeftCollisionSwitch,
    RightCollisionSwitch,
    LeftWheelCliffSensor,
    RightWheelCliffSensor,
    LeftRearDropSensor,
    RightRearDropSensor,
    FrontCollisionSwitch,
    MainBrushOverload,
    LeftDropSensor,
    FrontDropSensor,
    RightDropSensor,
    RightInfraredSensor,
    LeftInfraredSensor,
    FrontInfraredSensor,
    RightFrontInfraredSensor,
    LeftFrontInfraredSensor
}
