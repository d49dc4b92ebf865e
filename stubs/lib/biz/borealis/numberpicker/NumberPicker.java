// Stand-in for the borealis number picker (a widget library no registry serves): a plain
// stand-in with only the members the app calls; a vertical wheel of whole numbers.
package biz.borealis.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the selected number in the middle, in the selected colour, with its neighbours above
 * and below. Dragging up picks the next higher number, one per row dragged, within min and max;
 * the listener hears every change.
 */
public class NumberPicker extends View {

    private static final int ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private int selected = 0;
    private int textColor = Color.GRAY;
    private int textColorSelected = Color.BLACK;
    private OnValueChangeListener listener;
    private float lastY;
    private float dragOffset;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMin(int min) {
        this.min = min;
        select(selected);
    }

    public void setMax(int max) {
        this.max = max;
        select(selected);
    }

    public int getSelectedNumber() {
        return selected;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects value, kept within min and max, and tells the listener when the selection changed.
     */
    private void select(int value) {
        int newValue = Math.max(min, Math.min(max, value));
        if (newValue != selected) {
            selected = newValue;
            if (listener != null) {
                listener.onValueChanged(selected);
            }
        }
        invalidate();
    }

    private float rowHeight() {
        return Math.max(1f, getHeight() / (float) ROWS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keeps a surrounding pager from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (dragOffset / rowHeight());
                if (rows != 0) {
                    dragOffset -= rows * rowHeight();
                    select(selected - rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        paint.setTextSize(row * 0.6f);
        float middle = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = -ROWS / 2; i <= ROWS / 2; i++) {
            int value = selected + i;
            if (value >= min && value <= max) {
                paint.setColor(i == 0 ? textColorSelected : textColor);
                canvas.drawText(String.valueOf(value), getWidth() / 2f, middle + i * row + dragOffset, paint);
            }
        }
    }
}
