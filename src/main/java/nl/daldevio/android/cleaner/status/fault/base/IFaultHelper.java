/*
 * Contract for a fault card's background, title, subtitle and text, each offered as a resource id
 * and as a value resolved through a Context.
 */
package nl.daldevio.android.cleaner.status.fault.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IFaultHelper {
    int getCardBackgroundResource();
    Drawable getCardBackgroundDrawable(Context context);
    int getCardTitleResource();
    String getCardTitleString(Context context);
    int getCardSubtitleResource();
    String getCardSubtitleString(Context context);
    int getCardTextResource();
    String getCardTextString(Context context);
}
