/*
 * Card content for one fault type that overrides only the subtitle and body text ids; background
 * and title come from BaseFaultHelper's defaults.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class RightWheelOverloadHelper extends BaseFaultHelper {
    @Override
    public int getCardSubtitleResource() {
        return R.string.fault_right_wheel_overload_description;
    }

    @Override
    public int getCardTextResource() {
        return R.string.fault_right_wheel_overload_action;
    }
}
