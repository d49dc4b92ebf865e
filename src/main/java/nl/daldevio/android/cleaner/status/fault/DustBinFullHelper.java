/*
 * Points the dust bin full fault card at its own description and action strings; all other card
 * behaviour comes from BaseFaultHelper.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class DustBinFullHelper extends BaseFaultHelper {
	@Override
	public int getCardSubtitleResource() {
		return R.string.fault_dust_bin_full_description;
	}
	@Override
	public int getCardTextResource() {
		return R.string.fault_dust_bin_full_action;
	}
}
