/*
 * Package-level contract for sound mode helpers: a title resource id and its text.
 */
package nl.daldevio.android.cleaner.status.sound.base;

import android.content.Context;

interface ISoundModeHelper {
    int getTitleResource();
    String getTitleString(Context c);
}
