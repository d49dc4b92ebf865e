/*
 * Maps each cleaner status value to one helper instance, all created once when the class loads.
 * Callers look up the state-specific UI rules through get. Any status without an entry falls back
 * to a StatusUnknownHelper. Because every lookup for a status returns the same shared object, the
 * helpers are used as singletons.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.cleaner.status.cleanerstatus.StatusBatteryLowHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusChargingFinishedHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusChargingHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusDisconnectedHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusDockingHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusFinishedWorkHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusStandbyHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusUnknownHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.StatusWorkingHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.malfunction.StatusMalfunctionHelper;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;

public final class StatusHelpers {

	/**
	 * Wrapped as unmodifiable once filled, so callers cannot add or replace entries after class
	 * initialisation.
	 */
	private static final Map<CleanerStatusEnum, BaseStatusHelper> map;
	/**
	 * Returned for any key without an entry; protected in a final class means it is visible only
	 * within this package.
	 */
	protected static BaseStatusHelper defaultValue = new StatusUnknownHelper();

	static {
		// Filled as a local map first so the final field is assigned exactly once, already
		// wrapped.
		Map<CleanerStatusEnum, BaseStatusHelper> aMap = new HashMap<>();
		aMap.put(CleanerStatusEnum.Working, new StatusWorkingHelper());
		aMap.put(CleanerStatusEnum.Standby, new StatusStandbyHelper());
		aMap.put(CleanerStatusEnum.CompletedWork, new StatusFinishedWorkHelper());
		aMap.put(CleanerStatusEnum.BatteryLow, new StatusBatteryLowHelper());
		aMap.put(CleanerStatusEnum.Docking, new StatusDockingHelper());
		aMap.put(CleanerStatusEnum.Charging, new StatusChargingHelper());
		aMap.put(CleanerStatusEnum.ChargingFinished, new StatusChargingFinishedHelper());
		aMap.put(CleanerStatusEnum.Disconnected, new StatusDisconnectedHelper());
		aMap.put(CleanerStatusEnum.Malfunction, new StatusMalfunctionHelper());
		map = Collections.unmodifiableMap(aMap);
	}

	public static BaseStatusHelper get(CleanerStatusEnum key) {
		// Malfunction, for example, yields the StatusMalfunctionHelper. A status value not put
		// above, or null (HashMap reports containsKey(null) as false here), yields defaultValue.
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}
}
