/*
 * Provides the constant UI answers for an idle cleaner on standby. The main action is to start
 * cleaning, every setting can be changed, and the idle drawables are shown. The class has no
 * state, so any call order works.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusStandbyHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // StartCleaning is the action offered from standby, the same as for battery-low, charging
        // and charging-finished.
        return ActivityEnum.StartCleaning;
    }

    @Override
    public boolean canMove()
    {
        return true;
    }

    @Override
    public boolean canAutoCharge()
    {
        return true;
    }

    @Override
    public boolean canChangePattern()
    {
        return true;
    }

    @Override
    public boolean canChangeFanSpeed()
    {
        return true;
    }

    @Override
    public boolean canChangeSoundLevel()
    {
        return true;
    }

    @Override
    public boolean canChangeVoiceStatus()
    {
        return true;
    }

    @Override
    public boolean shouldSendStopButton()
    {
        // No stop button is offered, although every other capability here is true.
        return false;
    }

    @Override
    public boolean canStartSpotCleaning()
    {
        // Spot cleaning is available, as in charging and working.
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.state_standby;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_standby;
    }

    @Override
    public int getRoundGradientResource()
    {
        // These idle gradients are shared with the finished-work helper.
        return R.drawable.circle_gradient_idle;
    }

    @Override
    public int getGradientResource()
    {
        return R.drawable.toolbar_gradient_idle;
    }

    @Override
    public int getConnectedStateResource()
    {
        return R.string.cleaner_settings_connected;
    }

    @Override
    public int getSelectorIndicatorResource()
    {
        return R.drawable.radio_button_cleaner_status_online;
    }


    @NonNull
    @Override
    public List<MoveEnum> getAllowedMovement()
    {
        // All four directions are allowed. A new list is returned each time, so changes made by
        // one caller do not reach another.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Forward);
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Backward);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
