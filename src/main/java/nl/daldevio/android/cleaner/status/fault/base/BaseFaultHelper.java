/*
 * Default half of the fault card contract: every card gets the warning background and the
 * malfunction title unless a subclass overrides them, while subclasses must supply the subtitle
 * and text ids.
 */
package nl.daldevio.android.cleaner.status.fault.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import nl.daldevio.android.cleaner.R;

/**
 * Base Fault helper implementation.
 */
public abstract class BaseFaultHelper implements IFaultHelper {

    /**
     * Each drawable or string form resolves the matching id getter, so a subclass that overrides
     * only the id changes both forms.
     */
    @Override
    public Drawable getCardBackgroundDrawable(Context context) {
        return ContextCompat.getDrawable(context, getCardBackgroundResource());
    }

    @Override
    public int getCardBackgroundResource() {
        return R.drawable.card_background_warning;
    }

    @Override
    public int getCardTitleResource() {
        return R.string.fault_malfunction_title;
    }

    @Override
    public String getCardTitleString(Context context) {
        return context.getString(getCardTitleResource());
    }

    @Override
    public String getCardSubtitleString(Context context) {
        return context.getString(getCardSubtitleResource());
    }

    @Override
    public String getCardTextString(Context context) {
        return context.getString(getCardTextResource());
    }
}
