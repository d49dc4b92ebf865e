package nl.daldevio.android.cleaner.control.program.helper.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Interface for the program helper classes
 *
 */
public interface IProgramHelper {

    /**
     * Get drawable for the program
     *
     * @param context Application context
     * @return Drawable for the program
     */
    Drawable getIconDrawable(Context context);

    /**
     * Get the drawable resource ID
     *
     * @return resource ID
     */
    int getIconResource();

    /**
     * Get the name of the program
     *
     * @param context used for string resource
     * @return string of the program name
     */
    String getPatternName(Context context);

    /**
     * Get the string resource ID for the program name
     *
     * @return Resource ID
     */
    int getPatternNameResource();
}
