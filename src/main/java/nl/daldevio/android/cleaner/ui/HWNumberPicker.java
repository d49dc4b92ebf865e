/*
 * Subclass of the library NumberPicker that adds no behaviour; its three constructors pass
 * context, attributes and default style straight to the parent, so layouts can inflate it and code
 * can build it.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.util.AttributeSet;

import biz.borealis.numberpicker.NumberPicker;

/**
 * The app's number picker, as layouts name it.
 */
public class HWNumberPicker extends NumberPicker {

    public HWNumberPicker(Context context) {
        super(context);
    }

    public HWNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HWNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
