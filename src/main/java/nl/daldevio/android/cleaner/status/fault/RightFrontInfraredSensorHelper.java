/*
 * Right front infrared sensor fault card on HighAlertFaultHelper, showing its own description and
 * the bumper-clean action string shared by every infrared helper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.HighAlertFaultHelper;

public class RightFrontInfraredSensorHelper extends HighAlertFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_right_front_infrared_sensor_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_check_bumper_clean_action;
	}
}
