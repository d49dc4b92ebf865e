/*
 * Choices for how setAnimationDirection fills the enter, exit and reverse animation slots.
 */
package nl.daldevio.android.cleaner.fragment.animation;

public enum EnterExitAnimationEnum {
	NONE,
	FADE_IN,
	IN_FROM_TOP,
	IN_FROM_RIGHT,
	IN_FROM_BOTTOM,
	IN_FROM_LEFT
}
