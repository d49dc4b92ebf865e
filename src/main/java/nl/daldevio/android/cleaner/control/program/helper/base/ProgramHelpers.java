/*
 * Maps each ProgramEnum value to one shared helper instance that gives that program's icon and
 * name. The table is built once when the class loads and is wrapped as unmodifiable, so a later
 * put throws UnsupportedOperationException, and new programs must be added in the static block. A
 * lookup for a value with no entry returns an UnknownProgramHelper instead of null.
 */
package nl.daldevio.android.cleaner.control.program.helper.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.cleaner.control.program.helper.AutoProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.DeepCleanProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.EdgeProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.MaxProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.RandomProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.SilentProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.SpotProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.UnknownProgramHelper;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;

/**
 * Helper utility class for getting ProgramName details.
 */
public final class ProgramHelpers {

    /**
     * A single fallback instance, shared by every lookup that misses the map.
     */
    protected static BaseProgramHelper defaultValue = new UnknownProgramHelper();

    private static final Map<ProgramEnum, BaseProgramHelper> map;

    // A static block to initialize the final & immutable lookup Map
    static {
        Map<ProgramEnum, BaseProgramHelper> aMap = new HashMap<>();
        aMap.put(ProgramEnum.Auto, new AutoProgramHelper());
        aMap.put(ProgramEnum.DeepClean, new DeepCleanProgramHelper());
        aMap.put(ProgramEnum.Edge, new EdgeProgramHelper());
        aMap.put(ProgramEnum.Max, new MaxProgramHelper());
        aMap.put(ProgramEnum.Random, new RandomProgramHelper());
        aMap.put(ProgramEnum.Silent, new SilentProgramHelper());
        aMap.put(ProgramEnum.Spot, new SpotProgramHelper());
        map = Collections.unmodifiableMap(aMap);
    }

    public static BaseProgramHelper get(ProgramEnum cleaningPattern) {
        // The containsKey check sends null and every unmapped value to defaultValue, so get(null)
        // returns the UnknownProgramHelper because the map holds no null key.
        if (map.containsKey(cleaningPattern)) {
            return map.get(cleaningPattern);
        }
        return defaultValue;
    }
}
