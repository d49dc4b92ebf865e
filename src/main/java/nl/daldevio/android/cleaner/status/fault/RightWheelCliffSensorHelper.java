/*
 * Card content for one fault type: keeps the base warning background and title, and supplies its
 * own subtitle and body text resource ids.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class RightWheelCliffSensorHelper extends BaseFaultHelper {
    @Override
    public int getCardSubtitleResource() {
        return R.string.fault_right_wheel_cliff_sensor_description;
    }

    @Override
    public int getCardTextResource() {
        return R.string.fault_safe_place_action;
    }
}
