/*
 * Resolves each helper's title resource id into text through the given Android Context.
 */
package nl.daldevio.android.cleaner.status.sound.base;

import android.content.Context;

public abstract class BaseSoundModeHelper implements ISoundModeHelper {
    @Override
    public String getTitleString(Context c) {
        return c.getString(getTitleResource());
    }
}
