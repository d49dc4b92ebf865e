/*
 * Forces a RelativeLayout to a square whose side is the smaller of the width and height offered by
 * the parent.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs){

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The children are measured with the width spec on both axes.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // We want to force a square, so we set width  and height to whichever dimension is smaller
        int squareSize = width < height ? width : height;
        // Offered 400 wide by 300 high, the layout measures 300 by 300.
        this.setMeasuredDimension(squareSize, squareSize);

    }

}
