/*
 * Describes the malfunction state. It blocks movement, auto-charge, spot cleaning, fan speed and
 * pattern changes, and it sends no stop button. Sound level and voice settings stay adjustable.
 * The activity is always Unknown, and it swaps in error gradients, malfunction title and subtitle
 * strings and a malfunction selector indicator. StatusHelpers returns this helper for
 * CleanerStatusEnum.Malfunction.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus.malfunction;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusMalfunctionHelper extends BaseStatusHelper {
	@Override
	public boolean canAutoCharge() {
		return false;
	}

	@Override
	public boolean canChangeFanSpeed() {
		return false;
	}

	@Override
	public boolean canChangePattern() {
		return false;
	}

	@Override
	public boolean canChangeSoundLevel() {
		return true;
	}

	@Override
	public boolean canChangeVoiceStatus() {
		return true;
	}

	@Override
	public boolean canMove() {
		return false;
	}

	@NonNull
	@Override
	public List<MoveEnum> getAllowedMovement() {
		// A new empty list on each call, so canMoveInDirection is false for every direction and no
		// caller's changes carry over to the next call.
		return new ArrayList<>();
	}

	@Override
	public boolean canStartSpotCleaning() {
		return false;
	}

	@Override
	public ActivityEnum getActivityToSend() {
		return ActivityEnum.Unknown;
	}

	@Override
	public int getActionSubtitleResource() {
		return R.string.action_malfunction;
	}

	@Override
	public int getRoundGradientResource() {
		return R.drawable.circle_gradient_error;
	}

	@Override
	public int getGradientResource() {
		return R.drawable.toolbar_gradient_error;
	}

	@Override
	public int getTitleResource() {
		return R.string.state_malfunction;
	}

	@Override
	public int getSelectorIndicatorResource() {
		// A real drawable id rather than -1, so getSelectorIndicatorDrawable returns a drawable
		// for this state instead of null.
		return R.drawable.radio_button_cleaner_status_malfunction;
	}

	@Override
	public boolean shouldSendStopButton() {
		return false;
	}

	@Override
	public int getConnectedStateResource() {
		return R.string.cleaner_settings_connected;
	}
}
