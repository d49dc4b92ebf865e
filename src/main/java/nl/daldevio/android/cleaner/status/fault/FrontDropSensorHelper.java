/*
 * Front drop sensor fault card that extends HighAlertFaultHelper rather than BaseFaultHelper, with
 * its own description and the shared safe-place action string.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.HighAlertFaultHelper;

public class FrontDropSensorHelper extends HighAlertFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_front_drop_sensor_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_safe_place_action;
	}
}
