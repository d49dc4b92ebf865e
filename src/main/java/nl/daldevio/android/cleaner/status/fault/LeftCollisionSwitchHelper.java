/*
 * Left collision switch fault card with its own description, plus the bumper-jammed action string
 * also used by the front and right collision switch helpers.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class LeftCollisionSwitchHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_left_collision_switch_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_check_bumper_jammed_action;
	}
}
