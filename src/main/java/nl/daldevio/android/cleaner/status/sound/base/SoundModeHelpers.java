/*
 * Looks up the title helper for a sound mode in a fixed table built once in a static block. Beeps,
 * English and Off have entries. Any other value, including null, gets the shared unknown helper.
 */
package nl.daldevio.android.cleaner.status.sound.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.cleaner.status.sound.SoundModeBeepsHelper;
import nl.daldevio.android.cleaner.status.sound.SoundModeEnglishHelper;
import nl.daldevio.android.cleaner.status.sound.SoundModeOffHelper;
import nl.daldevio.android.cleaner.status.sound.SoundModeUnknownHelper;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;

/**
 * Maps each SoundModeEnum to its helper, falling back to the unknown helper
 */
public final class SoundModeHelpers {

    /**
     * One shared instance, returned by every lookup that misses the table.
     */
    protected static BaseSoundModeHelper defaultValue = new SoundModeUnknownHelper();
    private static final Map<SoundModeEnum, BaseSoundModeHelper> map;

    static {
        // Filled once and then wrapped read-only, so the table cannot change after class
        // initialisation.
        Map<SoundModeEnum, BaseSoundModeHelper> aMap = new HashMap<>();
        aMap.put(SoundModeEnum.Beeps, new SoundModeBeepsHelper());
        aMap.put(SoundModeEnum.English, new SoundModeEnglishHelper());
        aMap.put(SoundModeEnum.Off, new SoundModeOffHelper());
        map = Collections.unmodifiableMap(aMap);
    }

    public static BaseSoundModeHelper get(SoundModeEnum sme) {
        // A null argument is handled the same way, because containsKey(null) is false for a map
        // without a null key.
        return map.containsKey(sme) ? map.get(sme) : defaultValue;
    }
}
