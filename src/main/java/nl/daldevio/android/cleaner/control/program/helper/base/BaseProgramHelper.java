/*
 * Resolves a subclass's icon and name resource IDs against the given Context, so each concrete
 * helper only has to declare those two IDs.
 */
package nl.daldevio.android.cleaner.control.program.helper.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public abstract class BaseProgramHelper implements IProgramHelper {

    public Drawable getIconDrawable(Context context) {
        return ContextCompat.getDrawable(context, this.getIconResource());
    }

    public String getPatternName(Context context) {
        return context.getString(this.getPatternNameResource());
    }
}
