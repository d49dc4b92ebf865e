/*
 * Gives the random program's icon and name resource IDs; ProgramHelpers registers it under
 * ProgramEnum.Random.
 */
package nl.daldevio.android.cleaner.control.program.helper;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.BaseProgramHelper;

public class RandomProgramHelper extends BaseProgramHelper {
	public int getIconResource() {
		return R.drawable.ic_pattern_random;
    }
	
	public int getPatternNameResource() {
		return R.string.pattern_random;
	}
}
