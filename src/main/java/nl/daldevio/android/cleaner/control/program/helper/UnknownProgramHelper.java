/*
 * Fallback helper with the "none" icon and name, which ProgramHelpers returns for any program that
 * has no entry of its own.
 */
package nl.daldevio.android.cleaner.control.program.helper;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.BaseProgramHelper;

public class UnknownProgramHelper extends BaseProgramHelper {
	public int getIconResource() {
		return R.drawable.ic_pattern_none;
	}

	public int getPatternNameResource() {
		return R.string.pattern_none;
	}
}
