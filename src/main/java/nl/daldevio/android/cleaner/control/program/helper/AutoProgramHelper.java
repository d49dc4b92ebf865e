/*
 * Supplies the normal-pattern icon and the auto program's name resource, which BaseProgramHelper
 * resolves against a Context.
 */
package nl.daldevio.android.cleaner.control.program.helper;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.BaseProgramHelper;

public class AutoProgramHelper extends BaseProgramHelper {
	public int getIconResource() {
		return R.drawable.ic_pattern_normal;
	}

	public int getPatternNameResource() {
		return R.string.pattern_auto;
	}
}
