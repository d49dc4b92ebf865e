/*
 * Builds a list row from hw_list_item_view with left and right icons, body text and subtext, a
 * chevron, a switch, a radio button, a divider and a loading indicator. init reads the HWListItem
 * XML attributes, finds the child views and applies visibility, icons, sizes and texts. Each show
 * setter stores its flag and sets the matching view to VISIBLE or GONE. The indicator spins
 * through a self-requeueing ViewPropertyAnimator turn guarded by the spinning flag, which
 * onAttachedToWindow and setShowLoadingIndicator restart. setChecked drives the switch and the
 * radio button together, and one checked-change listener is attached to both.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.util.Utils;

public class HWListItem extends RelativeLayout {
	private static final String TAG = HWListItem.class.getSimpleName();
	private TextView subtextView;
	private TextView bodyTextView;
	private View dividerView;
	private ImageView iconLeftView;
	private ImageView iconRightView;
	private RadioButton radioButton;
	private SwitchButton switchButtonView;
	private ImageView chevronView;
	private ImageView loadingIndicator;
	private String bodyText;
	private String subtext;
	/**
	 * Square edge lengths in pixels for the two icons, applied through new LayoutParams in init.
	 */
	private int iconLeftSize;
	private int iconRightSize;
	private String bodyTextHint;
	private String subTextHint;
	private int iconLeftResource;
	private int iconRightResource;
	private boolean showIconLeft;
	private boolean showIconRight;
	private boolean showSwitchButton;
	private boolean showDivider;
	private boolean showChevron;
	private boolean showRadioButton;
	/**
	 * Not read from XML, so it starts false.
	 */
	private boolean showLoadingIndicator;

	/**
	 * Changed only by setChecked; taps on the switch or radio button do not update it.
	 */
	private boolean checked;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private Runnable rotateRunnable;
	// A turn is queued (the constructor queues the first), so a restart would spin twice.
	private boolean spinning = true;

	/**
	 * One animation object shared by every instance: a full 0 to 360 degree turn about the view's
	 * centre, lasting 1000 ms, linear and repeating without end. It is handed out by
	 * getRotateAnimation.
	 */
	private static final RotateAnimation rotateAnimation;

	static {
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
	}

	public HWListItem(final Context context) {
		super(context);
		init(context, null);
	}

	public HWListItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HWListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Inflates with this view as root before any findViewById. When an attribute is absent, the
	 * chevron and divider are shown; the icons, switch and radio button are hidden; ic_settings
	 * goes on the left and ic_battery_full on the right; and both icon sizes are Utils.toPix(24,
	 * context).
	 */
	private void init(Context context, AttributeSet attrs) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hw_list_item_view, this, true);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HWListItem);

		showIconLeft = typedArray.getBoolean(R.styleable.HWListItem_showIconLeft, false);
		showIconRight = typedArray.getBoolean(R.styleable.HWListItem_showIconRight, false);
		showChevron = typedArray.getBoolean(R.styleable.HWListItem_showChevron, true);
		showSwitchButton = typedArray.getBoolean(R.styleable.HWListItem_showSwitchButton, false);
		showDivider = typedArray.getBoolean(R.styleable.HWListItem_showDivider, true);
		showRadioButton = typedArray.getBoolean(R.styleable.HWListItem_showRadioButton, false);
		iconLeftResource = typedArray.getResourceId(R.styleable.HWListItem_iconLeftResource, R.drawable.ic_settings);
		iconRightResource = typedArray.getResourceId(R.styleable.HWListItem_iconRightResource, R.drawable.ic_battery_full);
		// getDimension returns a float in pixels, and the cast truncates it, so 36.75 becomes 36.
		iconLeftSize = (int) typedArray.getDimension(R.styleable.HWListItem_iconLeftSize, (int) Utils.toPix(24, context));
		iconRightSize = (int) typedArray.getDimension(R.styleable.HWListItem_iconRightSize, (int) Utils.toPix(24, context));
		bodyText = typedArray.getString(R.styleable.HWListItem_bodyText);
		subtext = typedArray.getString(R.styleable.HWListItem_subtext);

		this.iconLeftView = (ImageView) findViewById(R.id.listItemIconLeft);
		this.iconRightView = (ImageView) findViewById(R.id.listItemIconRight);
		this.chevronView = (ImageView) findViewById(R.id.listItemChevron);
		this.switchButtonView = (SwitchButton) findViewById(R.id.switchButton);
		this.radioButton = (RadioButton) findViewById(R.id.listItemRadioButton);
		this.loadingIndicator = (ImageView) findViewById(R.id.listItemLoading);

		setViewVisibilityFromBoolean(iconLeftView, showIconLeft);
		setViewVisibilityFromBoolean(iconRightView, showIconRight);
		setViewVisibilityFromBoolean(chevronView, showChevron);
		setViewVisibilityFromBoolean(switchButtonView, showSwitchButton);
		setViewVisibilityFromBoolean(radioButton, showRadioButton);
		// showLoadingIndicator is still false here, so the indicator starts GONE even though its
		// first turn is queued at the end of init.
		setViewVisibilityFromBoolean(loadingIndicator, showLoadingIndicator);

		iconLeftView.setImageResource(iconLeftResource);
		iconRightView.setImageResource(iconRightResource);

		bodyTextView = (TextView) findViewById(R.id.listItemBodyText);
		subtextView = (TextView) findViewById(R.id.listItemSubtext);

		// Replaces the icons' layout params with square ones of the size read above, so any
		// margins or weights from the inflated layout are dropped.
		LinearLayout.LayoutParams leftIconLayoutParams = new LinearLayout.LayoutParams(iconLeftSize, iconLeftSize);
		this.iconLeftView.setLayoutParams(leftIconLayoutParams);

		LinearLayout.LayoutParams rightIconLayoutParams = new LinearLayout.LayoutParams(iconRightSize, iconRightSize);
		this.iconRightView.setLayoutParams(rightIconLayoutParams);

		// bodyTextView and subtextView are looked up just above, so these setters can safely write
		// to them here.
		setBodyText(bodyText);
		setSubtext(subtext);
		// The divider is found only here, after the texts and just before its visibility is
		// applied.
		dividerView = findViewById(R.id.listItemHorizontalDivider);

		setViewVisibilityFromBoolean(dividerView, showDivider);


		// All attribute reads are done above; nothing uses typedArray after this point.
		typedArray.recycle();


		// Rotate animatation
		rotateRunnable = new Runnable() {
			@Override
			public void run() {
				// Passes itself as the end action, so each finished turn queues the next one while
				// the indicator is shown and attached; showing it or attaching starts it again.
				spinning = showLoadingIndicator && isAttachedToWindow();
				// Returning with spinning false is the stopped state that onAttachedToWindow and
				// setShowLoadingIndicator check before calling run again.
				if (!spinning) return;
				loadingIndicator.animate()
						.rotationBy(360)
						.withEndAction(this)
						.setDuration(1000)
						.setInterpolator(new LinearInterpolator())
						.start();
			}
		};

		// Starts a spin of 360 degrees per 1000 ms, linear. rotationBy keeps adding, so the
		// rotation value grows to 360, 720 and so on. It stops after the turn in which the
		// indicator is hidden or detached.
		loadingIndicator.animate()
				.rotationBy(360)
				.withEndAction(rotateRunnable)
				.setDuration(1000)
				.setInterpolator(new LinearInterpolator())
				.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop only when it has stopped. The runnable checks the indicator flag and
		// the attachment itself, so a hidden indicator stays still.
		if (!spinning) rotateRunnable.run();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void setViewVisibilityFromBoolean(final View view, final boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the one shared static instance, so any change made through it reaches every
	 * HWListItem.
	 */
	public static RotateAnimation getRotateAnimation() {
		return rotateAnimation;
	}

	public ImageView getIconLeftView() {
		return iconLeftView;
	}

	/**
	 * Only repoints the field. The view inflated in init stays in the layout, and later setters
	 * act on the replacement instead.
	 */
	public void setIconLeftView(final ImageView iconLeftView) {
		this.iconLeftView = iconLeftView;
	}

	public ImageView getIconRightView() {
		return iconRightView;
	}

	public void setIconRightView(final ImageView iconRightView) {
		this.iconRightView = iconRightView;
	}

	public ImageView getChevronView() {
		return chevronView;
	}

	public void setChevronView(final ImageView chevronView) {
		this.chevronView = chevronView;
	}

	public ImageView getLoadingIndicator() {
		return loadingIndicator;
	}

	public void setLoadingIndicator(final ImageView loadingIndicator) {
		this.loadingIndicator = loadingIndicator;
	}

	public SwitchButton getSwitchButtonView() {
		return switchButtonView;
	}

	public void setSwitchButtonView(final SwitchButton switchButtonView) {
		this.switchButtonView = switchButtonView;
	}

	public TextView getBodyTextView() {
		return bodyTextView;
	}

	public void setBodyTextView(final TextView bodyTextView) {
		this.bodyTextView = bodyTextView;
	}

	public TextView getSubtextView() {
		return subtextView;
	}

	public void setSubtextView(final TextView subtextView) {
		this.subtextView = subtextView;
	}

	public View getDividerView() {
		return dividerView;
	}

	public void setDividerView(final View dividerView) {
		this.dividerView = dividerView;
	}

	public void setRadioButton(final RadioButton radioButton) {
		this.radioButton = radioButton;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(final String bodyText) {
		this.bodyText = bodyText;
		bodyTextView.setText(this.bodyText);
	}

	public void setBodyText(final int resId) {
		setBodyText(getContext().getString(resId));
	}

	public void setBodyTextHint(final String bodyTextHint) {
		this.bodyTextHint = bodyTextHint;
		bodyTextView.setHint(this.bodyTextHint);
	}

	public void setBodyTextHint(final int resId) {
		setBodyTextHint(getContext().getString(resId));
	}

	public String getSubtext() {
		return subtext;
	}

	public void setSubtext(final String subtext) {
		this.subtext = subtext;
		subtextView.setText(this.subtext);
	}

	/**
	 * An unknown id throws Resources.NotFoundException, which is swallowed, leaving the subtext as
	 * it was. setSubtextHint(int) has no such guard and lets the exception through.
	 */
	public void setSubtext(final int resId) {
		try {
			setSubtext(getContext().getString(resId));
		} catch (Resources.NotFoundException ignored) {
		}
	}

	public void setSubTextHint(final String subTextHint) {
		this.subTextHint = subTextHint;
		subtextView.setHint(this.subTextHint);
	}

	public void setSubtextHint(final int resId) {
		setSubTextHint(getContext().getString(resId));
	}

	public int getIconLeftResource() {
		return iconLeftResource;
	}

	public void setIconLeftResource(final int iconLeftResource) {
		this.iconLeftResource = iconLeftResource;
		iconLeftView.setImageResource(this.iconLeftResource);
	}

	public int getIconRightResource() {
		return iconRightResource;
	}

	public void setIconRightResource(final int iconRightResource) {
		this.iconRightResource = iconRightResource;
		iconRightView.setImageResource(this.iconRightResource);
	}

	public boolean isShowIconRight() {
		return showIconRight;
	}

	public void setShowIconRight(final boolean showIconRight) {
		this.showIconRight = showIconRight;
		setViewVisibilityFromBoolean(iconRightView, showIconRight);
	}

	public boolean isShowIconLeft() {
		return showIconLeft;
	}

	public void setShowIconLeft(final boolean showIconLeft) {
		this.showIconLeft = showIconLeft;
		setViewVisibilityFromBoolean(iconLeftView, showIconLeft);
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(final boolean showDivider) {
		this.showDivider = showDivider;
		setViewVisibilityFromBoolean(dividerView, showDivider);
	}

	public boolean isShowChevron() {
		return showChevron;
	}

	public void setShowChevron(final boolean showChevron) {
		this.showChevron = showChevron;
		setViewVisibilityFromBoolean(chevronView, showChevron);
	}

	public boolean isShowSwitchButton() {
		return showSwitchButton;
	}

	public void setShowSwitchButton(final boolean showSwitchButton) {
		this.showSwitchButton = showSwitchButton;
		setViewVisibilityFromBoolean(switchButtonView, showSwitchButton);
	}

	public boolean isShowRadioButton() {
		return showRadioButton;
	}

	public void setShowRadioButton(final boolean showRadioButton) {
		this.showRadioButton = showRadioButton;
		setViewVisibilityFromBoolean(radioButton, showRadioButton);
	}

	public boolean isShowLoadingIndicator() {
		return showLoadingIndicator;
	}

	/**
	 * Hiding does not stop the current turn at once: the indicator goes GONE, and the runnable
	 * ends the loop after that turn. Showing runs the runnable right away if the loop has stopped;
	 * if the view is detached, the loop stays stopped until onAttachedToWindow.
	 */
	public void setShowLoadingIndicator(final boolean showLoadingIndicator) {
		this.showLoadingIndicator = showLoadingIndicator;
		setViewVisibilityFromBoolean(loadingIndicator, showLoadingIndicator);
		if (!spinning) rotateRunnable.run();
	}

	/**
	 * The same listener goes to both controls, so it hears from whichever one changes; the checked
	 * field is not updated by it.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.switchButtonView.setOnCheckedChangeListener(onCheckedChangeListener);
		this.radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets both controls to the same state whether or not they are visible, and stores that state
	 * for isChecked.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		switchButtonView.setChecked(checked);
		radioButton.setChecked(checked);
	}

	public RadioButton getRadioButton() {
		return radioButton;
	}
}
