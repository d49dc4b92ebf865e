/*
 * Maps the silent program to the quiet icon and the silent name resource; ProgramHelpers registers
 * it under ProgramEnum.Silent.
 */
package nl.daldevio.android.cleaner.control.program.helper;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.BaseProgramHelper;

public class SilentProgramHelper extends BaseProgramHelper {
	public int getIconResource() {
		return R.drawable.ic_pattern_quiet;
	}

	public int getPatternNameResource() {
		return R.string.pattern_silent;
	}
}
