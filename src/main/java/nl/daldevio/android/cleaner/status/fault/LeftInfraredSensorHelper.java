/*
 * Left infrared sensor fault card that extends HighAlertFaultHelper, with its own description and
 * the shared bumper-clean action string.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.HighAlertFaultHelper;

public class LeftInfraredSensorHelper extends HighAlertFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_left_infrared_sensor_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_check_bumper_clean_action;
	}
}
