/*
 * Supplies the dust bin not installed fault card with its own description and action string ids,
 * inheriting everything else from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class DustBinNotInstalledHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_dust_bin_not_installed_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_dust_bin_not_installed_action;
	}
}
