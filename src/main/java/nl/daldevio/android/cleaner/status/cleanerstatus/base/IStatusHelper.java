/*
 * Contract for one cleaner status: which controls the UI may offer, and which texts and visuals
 * stand for that status, both as resource ids and as resolved values.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.List;

import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

/**
 * Package-private, so code outside this package reaches it only through BaseStatusHelper, which
 * status helpers in other packages extend.
 */
interface IStatusHelper {

	boolean canChangePattern();
	boolean canChangeFanSpeed();
	boolean canChangeSoundLevel();
	boolean canChangeVoiceStatus();
	boolean canMove();
	boolean canMoveInDirection(MoveEnum moveEnum);
	boolean canAutoCharge();
	boolean canStartSpotCleaning();
	boolean shouldSendStopButton();
	/**
	 * Each Context-taking getter has a matching int resource getter below; BaseStatusHelper builds
	 * the former by resolving the latter.
	 */
	Drawable getGradientDrawable(Context context);
	Drawable getRoundGradientDrawable(Context context);
	Drawable getSelectorIndicatorDrawable(Context context);
	ActivityEnum getActivityToSend();
	String getTitleString(Context context);
	String getActionString(Context context);
	int getActionSubtitleResource();
	int getRoundGradientResource();
	int getGradientResource();
	int getTitleResource();
	int getSelectorIndicatorResource();
	String getConnectedStateString(Context context);
	int getConnectedStateResource();

	/**
	 * canMoveInDirection calls contains on this result, so it must not be null.
	 */
	@NonNull
	List<MoveEnum> getAllowedMovement();
}
