/*
 * Gives the bottom power switch fault card its own description string and action string; the rest
 * of the card's behaviour comes from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class BottomPowerSwitchNotClosedHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_bottom_power_switch_not_closed_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_bottom_power_switch_not_closed_action;
	}
}
