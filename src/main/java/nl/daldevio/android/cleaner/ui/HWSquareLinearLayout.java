/*
 * Makes a LinearLayout measure itself as a square whose side comes from one driving axis: the
 * offered width by default, or the offered height when the drivingAxis attribute selects the
 * second enum value. Each constructor reads that attribute through init, and onMeasure then
 * replaces the measured size with the chosen side on both axes.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nl.daldevio.android.cleaner.R;

/**
 * LinearLayout that will keep a square aspect ratio.
 */
public class HWSquareLinearLayout extends LinearLayout {

    private Context mContext;
    private DrivingAxisEnum drivingAxis = DrivingAxisEnum.HORIZONTAL;
    private int height;
    private int width;

    public HWSquareLinearLayout(Context context) {
        super(context);
        this.mContext = context;
        this.init(context, null);
    }

    public HWSquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init(context, attrs);
    }

    public HWSquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs){

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HWSquareLayout);
        // The attribute is read as an ordinal into DrivingAxisEnum, and a missing attribute gives
        // 0, which is HORIZONTAL.
        int axis = a.getInt(R.styleable.HWSquareLayout_drivingAxis, 0);
        a.recycle();

        // Values outside the enum range, such as 5 or -1, fall back to 0 so the array lookup below
        // cannot throw.
        if(axis < 0 || axis >= DrivingAxisEnum.values().length) {
            axis = 0;
        }

        this.drivingAxis = DrivingAxisEnum.values()[axis];

        this.setDrivingAxis(this.drivingAxis);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // These are the parent's spec sizes, not the children's content, so a horizontal layout
        // offered 300 wide becomes 300 by 300.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);

        switch (this.drivingAxis){
            case HORIZONTAL:
                this.setSize(this.width);
                break;
            case VERTICAL:
                this.setSize(height);
                break;
            default:
                break;
        }

    }

    /**
     * Only sets the measured dimensions and does not measure the children again.
     */
    public void setSize(int squareSize){
        this.setMeasuredDimension(squareSize, squareSize);
    }

    public DrivingAxisEnum getDrivingAxis() {
        return drivingAxis;
    }

    public void setDrivingAxis(DrivingAxisEnum drivingAxis) {
        this.drivingAxis = drivingAxis;
    }

    private enum DrivingAxisEnum{
        HORIZONTAL,
        VERTICAL;
    }

}
