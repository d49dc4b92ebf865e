package nl.daldevio.android.cleaner.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Page indicator for a horizontal, page-snapping RecyclerView: a row of short lines under the
 * items, one per item, with the line of the page in view drawn bright.
 */
public class LinerPagerDecoration extends RecyclerView.ItemDecoration {

    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    /**
     * Space kept free under the items for the indicator.
     */
    private final int indicatorHeight = (int) (16 * DP);
    private final float lineLength = 16 * DP;
    private final float linePadding = 4 * DP;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinerPagerDecoration() {
        paint.setStrokeWidth(2 * DP);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = indicatorHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        float total = count * lineLength + Math.max(0, count - 1) * linePadding;
        float x = (parent.getWidth() - total) / 2f;
        float y = parent.getHeight() - indicatorHeight / 2f;
        int active = activePosition(parent);

        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? COLOR_ACTIVE : COLOR_INACTIVE);
            c.drawLine(x, y, x + lineLength, y, paint);
            x += lineLength + linePadding;
        }
    }

    /**
     * The item that covers most of the view: the first visible one, or the next once the first
     * has scrolled more than halfway out.
     */
    private int activePosition(RecyclerView parent) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        View item = layoutManager.findViewByPosition(first);
        if (item == null || item.getWidth() == 0) {
            return first;
        }
        return -item.getLeft() > item.getWidth() / 2 ? first + 1 : first;
    }
}
