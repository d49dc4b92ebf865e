/*
 * Supplies the fan fault card's description and action string ids; every other part of the card is
 * inherited from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class FanFaultHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_fan_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_fan_action;
	}
}
