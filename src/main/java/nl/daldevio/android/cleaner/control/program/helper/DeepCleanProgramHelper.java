/*
 * Supplies the zig-zag icon and the deep-clean name resource, which BaseProgramHelper resolves
 * into a drawable and text.
 */
package nl.daldevio.android.cleaner.control.program.helper;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.BaseProgramHelper;

public class DeepCleanProgramHelper extends BaseProgramHelper {
	public int getIconResource() {
		return R.drawable.ic_pattern_zig_zag;
	}

	public int getPatternNameResource() {
		return R.string.pattern_deep_clean;
	}
}
