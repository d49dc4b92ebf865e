/*
 * Left wheel cliff sensor fault card on BaseFaultHelper, pairing its own description with the
 * safe-place action string used by the drop sensor helpers.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class LeftWheelCliffSensorHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_left_wheel_cliff_sensor_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_safe_place_action;
	}
}
