/*
 * Wraps a TextInputEditText, inflated from hw_edit_text, together with a show/hide toggle label
 * and a divider, and configures them from HWEditText XML attributes. init reads the attributes and
 * resolves the input type, where a password type forces the toggle on. It then pushes each value
 * through the public setters, so XML and code go through the same path. Tapping the toggle
 * switches between plain and masked text on a posted runnable that keeps the cursor selection.
 * getText, and through it isEmpty and the Done/Next editor action, wiggles the field when it is
 * empty and wiggleIfEmpty is set.
 */
package nl.daldevio.android.cleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.util.Utils;

public class HWEditText extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = HWEditText.class.getSimpleName();
	private TextInputEditText textInputView;
	private TextView showPasswordToggleView;
	private View dividerView;
	private Context mContext;
	private String showPasswordButtonText;
	private String hidePasswordButtonText;

	/**
	 * Displays the entered passwords un plain text
	 */
	private ReplacementTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();

	/**
	 * Hides the password with the secret stars of happiness.
	 */
	private PasswordTransformationMethod hideMethod = PasswordTransformationMethod.getInstance();

	/**
	 * Kind of input; a password input also shows the password toggle
	 */
	private InputTypeEnum inputType;

	/**
	 * Display (not show/hide) the divider
	 */
	private boolean showDivider;

	/**
	 * Display the password toggle (hide / show text)
	 */
	private boolean showPasswordToggle;

	/**
	 * The password is shown or not
	 */
	private boolean showPassword;

	/**
	 * Hint of the input
	 */
	private String hint;

	/**
	 * The text color when input is empty
	 */
	private int hintColorResource;

	/**
	 * Cursor range saved just before the transformation switch in setPasswordVisibility and put
	 * back right after it.
	 */
	private int selectionStart;
	private int selectionEnd;
	/**
	 * When true, every getText call on an empty field shakes it; the attribute defaults to true.
	 */
	private boolean wiggleIfEmpty;
	private TextView.OnEditorActionListener onEditorActionListener;

	public HWEditText(final Context context) {
		super(context);
		this.mContext = context;
		init(context, null);
	}

	public HWEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context, attrs);
	}

	public HWEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		init(context, attrs);
	}

	/**
	 * The layout must be inflated before any findViewById, and every attribute must be read before
	 * the TypedArray is recycled at the end. Attribute defaults are toggle off, divider on, wiggle
	 * on and password shown off, with the hide and show labels taken from R.string.hide and
	 * R.string.show.
	 */
	private void init(Context context, AttributeSet attrs) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hw_edit_text, this, true);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HWEditText);

		this.showPasswordToggle = typedArray.getBoolean(R.styleable.HWEditText_showPasswordToggle, false);
		Log.d(TAG, "hide text = " + typedArray.getString(R.styleable.HWEditText_hideText));
		this.hidePasswordButtonText = typedArray.getString(R.styleable.HWEditText_hideText) != null ? typedArray.getString(R.styleable.HWEditText_hideText) :
				mContext.getString(R.string.hide);

		this.showPasswordButtonText = typedArray.getString(R.styleable.HWEditText_showText) != null ? typedArray.getString(R.styleable.HWEditText_showText) :
				mContext.getString(R.string.show);

		this.showDivider = typedArray.getBoolean(R.styleable.HWEditText_showDivider, true);
		this.wiggleIfEmpty = typedArray.getBoolean(R.styleable.HWEditText_wiggleIfEmpty, true);
		this.hint = typedArray.getString(R.styleable.HWEditText_hint);
		// Holds a resolved color value from getColor, not a resource id, with whiteTranslucent50
		// as the fallback.
		this.hintColorResource = typedArray.getColor(R.styleable.HWEditText_textColorResource, ContextCompat.getColor(this.mContext, R.color.whiteTranslucent50));
		this.showPassword = typedArray.getBoolean(R.styleable.HWEditText_showPassword, false);
		this.textInputView = (TextInputEditText) findViewById(R.id.passwordFieldPassword);
		this.showPasswordToggleView = (TextView) findViewById(R.id.showPasswordToggle);
		this.dividerView = findViewById(R.id.divider);

		// This is the enum position, which defaults to 0 (INPUT_TYPE_TEXT); an index outside 0..3
		// leaves inputType unset.
		final int inputTypeIndex = typedArray.getInt(R.styleable.HWEditText_inputType, 0);
		if (inputTypeIndex >= 0 && inputTypeIndex < InputTypeEnum.values().length) {
			this.inputType = InputTypeEnum.values()[inputTypeIndex];
		}

		// Runs before the setters below because a password type raises showPasswordToggle, which
		// setShowPasswordToggle then makes visible and which setShowPassword needs before it acts
		// at all.
		setInputType(this.inputType);

		textInputView.setTransformationMethod(showMethod);
		textInputView.setTransformationMethod(hideMethod);
		textInputView.setTransformationMethod(null);
		// A password field with no hint, or an empty one, gets the R.string.password text.
		if ((this.hint == null || this.hint.isEmpty()) && InputTypeEnum.INPUT_TYPE_TEXT_PASSWORD == this.inputType) {
			this.hint = mContext.getString(R.string.password);
		}

		setShowDivider(showDivider);
		setShowPasswordToggle(showPasswordToggle);
		// Takes effect only when the toggle is enabled, so it must follow the toggle setup above.
		setShowPassword(showPassword);
		setHint(hint);
		setHintColorResource(hintColorResource);
		showPasswordToggleView.setOnClickListener(this);
		// The toggle's label names what a tap does, as setShowPassword set it.
		showPasswordToggleView.setText(showPassword ? hidePasswordButtonText : showPasswordButtonText);
		// The widget handles Done/Next itself until setOnEditorActionListener swaps another
		// listener onto the inner view.
		textInputView.setOnEditorActionListener(this);
		textInputView.setFocusableInTouchMode(true);
		textInputView.requestFocus();

		typedArray.recycle();
	}

	@Override
	public void onClick(final View view) {
		// Only the toggle is registered with this listener; any other id falls through and does
		// nothing.
		switch (view.getId()) {
			case R.id.showPasswordToggle:
				togglePasswordVisibility();
				break;
		}
	}

	@Override
	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		// Calls isEmpty only for its side effect: through getText it wiggles an empty field.
		// Returning true for every action consumes it, so the keyboard's default Done/Next
		// handling does not run.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			isEmpty();
		}
		return true;
	}

	public TextInputEditText getTextInputView() {
		return textInputView;
	}

	public void setTextInputView(final TextInputEditText textInputView) {
		this.textInputView = textInputView;
	}

	/**
	 * Not a pure check: it goes through getText, so an empty field wiggles when wiggleIfEmpty is
	 * true.
	 */
	public boolean isEmpty() {
		return getText().isEmpty();
	}

	/**
	 * Replaces this widget's own listener on the inner view rather than adding to it, so the empty
	 * check in onEditorAction stops running.
	 */
	public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener) {
		textInputView.setOnEditorActionListener(onEditorActionListener);
	}

	public enum InputTypeEnum {
		INPUT_TYPE_TEXT,
		INPUT_TYPE_TEXT_PASSWORD,
		INPUT_TYPE_TEXT_EMAIL_ADDRESS,
		INPUT_TYPE_TEXT_NAME
	}

	/**
	 * Reads showPassword now, but setPasswordVisibility updates that field only when its posted
	 * runnable runs, so isShowPassword reports the old state until then.
	 */
	public void togglePasswordVisibility() {
		setPasswordVisibility(!showPassword);
	}

	/**
	 * The switch is posted to the field's message queue, so it runs on a later turn of the UI
	 * thread. The selection is saved before the transformation change and restored after it, so
	 * the cursor keeps its place; a cursor at 5 in "secret1" stays at 5. With the toggle disabled,
	 * only an error is logged and nothing changes.
	 */
	public void setPasswordVisibility(final boolean showPassword) {
		if (showPasswordToggle) {
			textInputView.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "pre toggle, showing password = " + HWEditText.this.showPassword);
					HWEditText.this.selectionEnd = textInputView.getSelectionEnd();
					HWEditText.this.selectionStart = textInputView.getSelectionStart();
					if (showPassword) {
						Log.d(TAG, "showing password");
						textInputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						showPasswordToggleView.setText(hidePasswordButtonText);
					} else {
						Log.d(TAG, "hiding password");
						textInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
						showPasswordToggleView.setText(showPasswordButtonText);
					}

					textInputView.invalidate();
					HWEditText.this.showPassword = showPassword;
					textInputView.setSelection(selectionStart, selectionEnd);
					Log.d(TAG, "after toggle, showing password = " + HWEditText.this.showPassword);
				}
			});
		} else {
			Log.e(TAG, "Trying to toggle password visiblity with wrong passwordToggle false");
		}
	}

	/**
	 * The horizontal distance comes from R.dimen.wiggle_amount_horizontal and is truncated to
	 * whole pixels before it goes to Utils.
	 */
	public void wiggle() {
		final int wiggleAmount = (int) mContext.getResources().getDimension(R.dimen.wiggle_amount_horizontal);
		Utils.wiggleViewHorizontally(textInputView, wiggleAmount, 8, 800);
	}


	private void setViewVisibilityFromBoolean(final View view, final boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Wiggles first when the field is empty and wiggling is enabled, but still returns the text,
	 * which is the empty string in that case.
	 */
	public String getText() {
		if (wiggleIfEmpty && textInputView.getText().toString().isEmpty()) {
			wiggle();
		}
		return textInputView.getText().toString();
	}

	public void setText(String text) {
		textInputView.setText(text);
	}

	public boolean isShowPassword() {
		return showPassword;
	}

	/**
	 * Synchronous counterpart of setPasswordVisibility that does not restore the selection. When
	 * the toggle is off, the call is ignored entirely, including the stored state.
	 */
	public void setShowPassword(final boolean showPassword) {
		if (showPasswordToggle) {
			this.showPassword = showPassword;
			if (this.showPassword) {
				textInputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPasswordToggleView.setText(hidePasswordButtonText);
			} else {
				textInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPasswordToggleView.setText(showPasswordButtonText);
			}
		}
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(final boolean showDivider) {
		this.showDivider = showDivider;
		setViewVisibilityFromBoolean(dividerView, showDivider);
	}

	public boolean isShowPasswordToggle() {
		return showPasswordToggle;
	}

	public void setShowPasswordToggle(final boolean showPasswordToggle) {
		this.showPasswordToggle = showPasswordToggle;
		setViewVisibilityFromBoolean(showPasswordToggleView, showPasswordToggle);
	}

	public String getHint() {
		return hint;
	}

	public void setHint(final String hint) {
		this.hint = hint;
		textInputView.setHint(hint);
	}

	public int getHintColorResource() {
		return hintColorResource;
	}

	/**
	 * Applies the value directly as a color int and leaves hintColorResource untouched, so
	 * getHintColorResource still returns the value set in init.
	 */
	public void setHintColorResource(final int colorResource) {
		textInputView.setHintTextColor(colorResource);
	}

	public boolean isWiggleIfEmpty() {
		return wiggleIfEmpty;
	}

	public void setWiggleIfEmpty(final boolean wiggleIfEmpty) {
		this.wiggleIfEmpty = wiggleIfEmpty;
	}

	/**
	 * Only the password type changes the toggle state, and only to on; switching to another type
	 * later keeps the toggle. The closing calls refresh the toggle's visibility and reapply
	 * showPassword, so a password field with showPassword false ends masked and shows the show
	 * label.
	 */
	public void setInputType(final InputTypeEnum inputType) {
		switch (inputType) {
			case INPUT_TYPE_TEXT:
				textInputView.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case INPUT_TYPE_TEXT_PASSWORD:
				textInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordToggle = true;
				break;
			case INPUT_TYPE_TEXT_EMAIL_ADDRESS:
				textInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case INPUT_TYPE_TEXT_NAME:
				textInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				break;
			default:
				break;
		}

		setShowPasswordToggle(showPasswordToggle);
		setShowPassword(showPassword);
	}
}
