/*
 * Loads a set of slide and fade view animations from resources once per context. The slide
 * animations get a shared duration from a resource integer. Slides and fades that enter get a
 * decelerating curve, and those that exit get an accelerating one. setAnimationDirection copies
 * four of these objects into the enter, exit, reverse enter and reverse exit slots that the
 * getters return, and the constructor starts with IN_FROM_BOTTOM. The getters hand out the
 * instance's own Animation objects, so every caller of one instance shares them.
 */
package nl.daldevio.android.cleaner.fragment.animation;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import nl.daldevio.android.cleaner.R;

public class EnterExitAnimation {

	/**
	 * Loaded as is, with neither a duration nor an interpolator set, and used for all four slots
	 * by NONE.
	 */
	private Animation none;

	private Animation slideInFromTop;
	private Animation slideOutToTop;

	private Animation slideInFromBottom;
	private Animation slideOutToBottom;

	private Animation slideInFromRight;
	private Animation slideOutToRight;

	private Animation slideInFromLeft;
	private Animation slideOutToLeft;

	private Animation fadeIn;
	private Animation fadeOut;

	/**
	 * These four slots are assigned only by setAnimationDirection and always point at one of the
	 * animations loaded above.
	 */
	private Animation enterAnimation;
	private Animation exitAnimation;

	private Animation reverseEnterAnimation;
	private Animation reverseExitAnimation;

	private long animationDuration;

	/**
	 * A factor of 2 gives a stronger curve than the default of 1: entering animations start fast
	 * and settle slowly, and exiting ones start slowly and speed up.
	 */
	DecelerateInterpolator inInterpolator = new DecelerateInterpolator(2f);
	AccelerateInterpolator outInterpolator = new AccelerateInterpolator(2f);

	public EnterExitAnimation(Context context) {

		animationDuration = context.getResources().getInteger(R.integer.config_hw_anim_time);

		none = AnimationUtils.loadAnimation(context, R.anim.none);

		slideInFromTop = AnimationUtils.loadAnimation(context, R.anim.dec_slide_in_from_top);
		slideOutToTop = AnimationUtils.loadAnimation(context, R.anim.acc_slide_out_to_top);

		slideInFromBottom = AnimationUtils.loadAnimation(context, R.anim.dec_slide_in_from_bottom);
		slideOutToBottom = AnimationUtils.loadAnimation(context, R.anim.acc_slide_out_to_bottom);

		slideInFromRight = AnimationUtils.loadAnimation(context, R.anim.dec_slide_in_from_right);
		slideOutToRight = AnimationUtils.loadAnimation(context, R.anim.acc_slide_out_to_right);

		slideInFromLeft = AnimationUtils.loadAnimation(context, R.anim.dec_slide_in_from_left);
		slideOutToLeft = AnimationUtils.loadAnimation(context, R.anim.acc_slide_out_to_left);

		fadeIn = AnimationUtils.loadAnimation(context, R.anim.hw_fade_in);
		fadeOut = AnimationUtils.loadAnimation(context, R.anim.hw_fade_out);

		// Only the slides get the resource duration; the two fades keep whatever duration their
		// own resources define.
		slideInFromTop.setDuration(animationDuration);
		slideOutToTop.setDuration(animationDuration);
		slideInFromBottom.setDuration(animationDuration);
		slideOutToBottom.setDuration(animationDuration);
		slideInFromRight.setDuration(animationDuration);
		slideOutToRight.setDuration(animationDuration);
		slideInFromLeft.setDuration(animationDuration);
		slideOutToLeft.setDuration(animationDuration);

		slideInFromTop.setInterpolator(inInterpolator);
		slideOutToTop.setInterpolator(outInterpolator);

		slideInFromBottom.setInterpolator(inInterpolator);
		slideOutToBottom.setInterpolator(outInterpolator);

		slideInFromRight.setInterpolator(inInterpolator);
		slideOutToRight.setInterpolator(outInterpolator);

		slideInFromLeft.setInterpolator(inInterpolator);
		slideOutToLeft.setInterpolator(outInterpolator);

		fadeIn.setInterpolator(inInterpolator);
		fadeOut.setInterpolator(outInterpolator);

		// Setting a default direction here means the getters never return null after construction.
		setAnimationDirection(EnterExitAnimationEnum.IN_FROM_BOTTOM);
	}

	public Animation getEnterAnimation() {
		return enterAnimation;
	}

	public Animation getExitAnimation() {
		return exitAnimation;
	}

	public Animation getReverseEnterAnimation() {
		return reverseEnterAnimation;
	}

	public Animation getReverseExitAnimation() {
		return reverseExitAnimation;
	}

	/**
	 * Each reverse slot mirrors the chosen direction; for example, IN_FROM_TOP enters from the top
	 * while reverse enters from the bottom. NONE and FADE_IN reuse the same objects across slots,
	 * and a null argument makes the switch throw NullPointerException.
	 */
	public void setAnimationDirection(EnterExitAnimationEnum eeae) {

		switch (eeae) {
			case NONE:
				enterAnimation = none;
				reverseEnterAnimation = none;
				exitAnimation = none;
				reverseExitAnimation = none;
				break;
			case IN_FROM_TOP:
				enterAnimation = slideInFromTop;
				reverseEnterAnimation = slideInFromBottom;
				exitAnimation = slideOutToTop;
				reverseExitAnimation = slideOutToBottom;
				break;
			case IN_FROM_BOTTOM:
				enterAnimation = slideInFromBottom;
				reverseEnterAnimation = slideInFromTop;
				exitAnimation = slideOutToBottom;
				reverseExitAnimation = slideOutToTop;
				break;
			case IN_FROM_LEFT:
				enterAnimation = slideInFromLeft;
				reverseEnterAnimation = slideInFromRight;
				exitAnimation = slideOutToLeft;
				reverseExitAnimation = slideOutToRight;
				break;
			case IN_FROM_RIGHT:
				enterAnimation = slideInFromRight;
				reverseEnterAnimation = slideInFromLeft;
				exitAnimation = slideOutToRight;
				reverseExitAnimation = slideOutToLeft;
				break;
			case FADE_IN:
				enterAnimation = fadeIn;
				reverseEnterAnimation = fadeIn;
				exitAnimation = fadeOut;
				reverseExitAnimation = fadeOut;
				break;
		}
	}

	public long getAnimationDuration() {
		return animationDuration;
	}

	/**
	 * Only the stored value changes; animations already loaded keep the duration applied in the
	 * constructor.
	 */
	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}
}
