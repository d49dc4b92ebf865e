/*
 * Registry from fault type to the helper describing its card. A static block builds a HashMap with
 * one helper instance for each of 24 types and stores it as an unmodifiable view, so the map never
 * changes after class loading. get() returns the mapped helper or the shared UnknownFaultHelper
 * for anything else, which lets callers such as FaultViewHolder use the result without a null
 * check. Since the same instance is returned for every lookup of a type, helpers are shared across
 * all cards and should hold no per-card state.
 */
package nl.daldevio.android.cleaner.status.fault.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.cleaner.status.fault.BottomPowerSwitchNotClosedHelper;
import nl.daldevio.android.cleaner.status.fault.DustBinFullHelper;
import nl.daldevio.android.cleaner.status.fault.DustBinNotInstalledHelper;
import nl.daldevio.android.cleaner.status.fault.FanFaultHelper;
import nl.daldevio.android.cleaner.status.fault.FrontCollisionSwitchHelper;
import nl.daldevio.android.cleaner.status.fault.FrontDropSensorHelper;
import nl.daldevio.android.cleaner.status.fault.FrontInfraredSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftBrushHelper;
import nl.daldevio.android.cleaner.status.fault.LeftCollisionSwitchHelper;
import nl.daldevio.android.cleaner.status.fault.LeftDropSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftFrontInfraredSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftInfraredSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftRearDropSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftWheelCliffSensorHelper;
import nl.daldevio.android.cleaner.status.fault.LeftWheelOverloadHelper;
import nl.daldevio.android.cleaner.status.fault.MainBrushOverloadHelper;
import nl.daldevio.android.cleaner.status.fault.RightBrushHelper;
import nl.daldevio.android.cleaner.status.fault.RightCollisionSwitchHelper;
import nl.daldevio.android.cleaner.status.fault.RightDropSensorHelper;
import nl.daldevio.android.cleaner.status.fault.RightFrontInfraredSensorHelper;
import nl.daldevio.android.cleaner.status.fault.RightInfraredSensorHelper;
import nl.daldevio.android.cleaner.status.fault.RightRearDropSensorHelper;
import nl.daldevio.android.cleaner.status.fault.RightWheelCliffSensorHelper;
import nl.daldevio.android.cleaner.status.fault.RightWheelOverloadHelper;
import nl.daldevio.android.cleaner.status.fault.UnknownFaultHelper;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;

/**
 * Maps each fault type to the helper describing its card; unmapped faults
 * fall back to the unknown fault helper.
 */
public final class FaultHelpers {

    /**
     * Filled once in the static block; only the unmodifiable wrapper is stored, so put calls
     * through this field throw UnsupportedOperationException.
     */
    private static final Map<FaultTypeEnum, BaseFaultHelper> map;
    /**
     * Returned by get() for every fault type without an entry, including a null fault, since the
     * map has no null key.
     */
    protected static BaseFaultHelper defaultValue = new UnknownFaultHelper();

    static {
        // Entries go into a local map first and are published only when complete, so the field
        // never holds a partly filled table.
        Map<FaultTypeEnum, BaseFaultHelper> aMap = new HashMap<FaultTypeEnum, BaseFaultHelper>();
        aMap.put(FaultTypeEnum.LeftWheelOverload, new LeftWheelOverloadHelper());
        aMap.put(FaultTypeEnum.RightWheelOverload, new RightWheelOverloadHelper());
        aMap.put(FaultTypeEnum.LeftBrush, new LeftBrushHelper());
        aMap.put(FaultTypeEnum.RightBrush, new RightBrushHelper());
        aMap.put(FaultTypeEnum.FanFault, new FanFaultHelper());
        aMap.put(FaultTypeEnum.BottomPowerSwitchNotClosed, new BottomPowerSwitchNotClosedHelper());
        aMap.put(FaultTypeEnum.DustBinFull, new DustBinFullHelper());
        aMap.put(FaultTypeEnum.DustBinNotInstalled, new DustBinNotInstalledHelper());
        aMap.put(FaultTypeEnum.LeftCollisionSwitch, new LeftCollisionSwitchHelper());
        aMap.put(FaultTypeEnum.RightCollisionSwitch, new RightCollisionSwitchHelper());
        aMap.put(FaultTypeEnum.LeftWheelCliffSensor, new LeftWheelCliffSensorHelper());
        aMap.put(FaultTypeEnum.RightWheelCliffSensor, new RightWheelCliffSensorHelper());
        aMap.put(FaultTypeEnum.LeftRearDropSensor, new LeftRearDropSensorHelper());
        aMap.put(FaultTypeEnum.RightRearDropSensor, new RightRearDropSensorHelper());
        aMap.put(FaultTypeEnum.FrontCollisionSwitch, new FrontCollisionSwitchHelper());
        aMap.put(FaultTypeEnum.MainBrushOverload, new MainBrushOverloadHelper());

        // A fault type added to FaultTypeEnum falls back to the unknown card until a helper is
        // registered here; putting the same type twice keeps only the last helper.
        aMap.put(FaultTypeEnum.LeftDropSensor, new LeftDropSensorHelper());
        aMap.put(FaultTypeEnum.FrontDropSensor, new FrontDropSensorHelper());
        aMap.put(FaultTypeEnum.RightDropSensor, new RightDropSensorHelper());
        aMap.put(FaultTypeEnum.RightInfraredSensor, new RightInfraredSensorHelper());
        aMap.put(FaultTypeEnum.LeftInfraredSensor, new LeftInfraredSensorHelper());
        aMap.put(FaultTypeEnum.FrontInfraredSensor, new FrontInfraredSensorHelper());
        aMap.put(FaultTypeEnum.RightFrontInfraredSensor, new RightFrontInfraredSensorHelper());
        aMap.put(FaultTypeEnum.LeftFrontInfraredSensor, new LeftFrontInfraredSensorHelper());


        map = Collections.unmodifiableMap(aMap);
    }

    public static BaseFaultHelper get(FaultTypeEnum fault) {
        // The containsKey check separates a missing key from a found one; for example, a
        // DustBinFull fault returns its DustBinFullHelper, while a type not listed above returns
        // defaultValue.
        return map.containsKey(fault) ? map.get(fault) : defaultValue;
    }
}
