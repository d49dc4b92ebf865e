/*
 * Supplies the right brush fault card with its own description and action string ids; everything
 * else is inherited from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class RightBrushHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_right_brush_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_right_brush_action;
	}
}
