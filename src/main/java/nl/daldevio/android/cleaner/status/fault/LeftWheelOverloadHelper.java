/*
 * Supplies the left wheel overload fault card's own description and action string ids, inheriting
 * the rest from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class LeftWheelOverloadHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_left_wheel_overload_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_left_wheel_overload_action;
	}
}
