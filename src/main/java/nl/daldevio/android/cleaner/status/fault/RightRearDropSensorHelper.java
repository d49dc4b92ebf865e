/*
 * Right rear drop sensor fault card on BaseFaultHelper rather than HighAlertFaultHelper, with its
 * own description and the shared safe-place action string.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class RightRearDropSensorHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_right_rear_drop_sensor_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_safe_place_action;
	}
}
