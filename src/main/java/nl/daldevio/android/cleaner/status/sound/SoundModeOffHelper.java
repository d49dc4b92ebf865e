/*
 * Supplies the string resource for the off sound mode; the base class resolves it to display text.
 */
package nl.daldevio.android.cleaner.status.sound;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.sound.base.BaseSoundModeHelper;

public class SoundModeOffHelper extends BaseSoundModeHelper {
    @Override
    public int getTitleResource() {
        return R.string.sound_mode_off;
    }
}
