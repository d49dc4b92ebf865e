/*
 * Grows a ListView's layout height to fit all rows, so it does not scroll, by recomputing that
 * height in onDraw whenever the item count changes.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    private int oldCount = 0;
    private ViewGroup.LayoutParams params;

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Resizing only on a count change avoids requesting a new layout on every draw.
        if (getCount() != oldCount) {

            int height = 0;
            if (getChildAt(0) != null) {
                // Every row is taken to be as tall as the first, plus one pixel, so 5 rows of 40
                // give 205.
                height = getChildAt(0).getHeight() + 1;
            }

            params = getLayoutParams();
            params.height = getCount() * height;

            setLayoutParams(params);

            oldCount = getCount();

        }

        super.onDraw(canvas);

    }

}
