/*
 * Supplies the string resource for the English sound mode; the base class resolves it to display
 * text.
 */
package nl.daldevio.android.cleaner.status.sound;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.sound.base.BaseSoundModeHelper;

public class SoundModeEnglishHelper extends BaseSoundModeHelper{
    @Override
    public int getTitleResource() {
        return R.string.sound_mode_english;
    }
}
