/*
 * Supplies the main brush overload fault card's own description and action string ids, with all
 * other behaviour from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class MainBrushOverloadHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_main_brush_overload_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_main_brush_overload_action;
	}
}
