/*
 * Gives every per-state helper its shared behaviour. It resolves the resource ids a subclass
 * returns into drawables and strings through the caller's Context, and it answers direction checks
 * from the subclass's allowed-movement list. It also supplies fallback resources (idle toolbar
 * gradient, no-connection subtitle and round gradient, unknown-state title) that subclasses may
 * override. The remaining interface methods have no body here, so each concrete helper must
 * provide the capability flags, activity, selector indicator and connected-state resource.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public abstract class BaseStatusHelper implements IStatusHelper {

	@Override
	public boolean canMove() {
		return false;
	}

	@Override
	public boolean canMoveInDirection(MoveEnum moveEnum) {
		// Relies on getAllowedMovement being non-null; an empty list makes every direction return
		// false.
		return getAllowedMovement().contains(moveEnum);
	}

	@Override
	public Drawable getGradientDrawable(Context context) {
		return ContextCompat.getDrawable(context, getGradientResource());
	}

	@Override
	public String getConnectedStateString(Context context) {
		return context.getString(getConnectedStateResource());
	}

	@Override
	public Drawable getSelectorIndicatorDrawable(Context context) {
		// -1 is treated as "no indicator", so this returns null instead of asking ContextCompat
		// for that id, and callers must handle a null drawable.
		return getSelectorIndicatorResource() != -1 ? ContextCompat.getDrawable(context, getSelectorIndicatorResource()) : null;
	}

	@Override
	public Drawable getRoundGradientDrawable(Context context) {
		return ContextCompat.getDrawable(context, getRoundGradientResource());
	}

	@Override
	public String getTitleString(Context context) {
		return context.getString(getTitleResource());
	}

	@Override
	public String getActionString(Context context) {
		return context.getString(getActionSubtitleResource());
	}

	@Override
	public int getActionSubtitleResource() {
		return R.string.action_no_connection;
	}

	@Override
	public int getRoundGradientResource() {
		return R.drawable.toolbar_gradient_no_connection;
	}

	@Override
	public int getGradientResource() {
		return R.drawable.toolbar_gradient_idle; 
	}

	@Override
	public int getTitleResource() {
		return R.string.state_unknown; 
	}
}
