/*
 * Supplies the generic unknown string, used as the fallback title for any unmapped sound mode.
 */
package nl.daldevio.android.cleaner.status.sound;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.sound.base.BaseSoundModeHelper;

public class SoundModeUnknownHelper extends BaseSoundModeHelper{
    @Override
    public int getTitleResource() {
        return R.string.unknown;
    }
}
