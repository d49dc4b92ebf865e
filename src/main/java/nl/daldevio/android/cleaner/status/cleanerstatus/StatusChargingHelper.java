/*
 * Gives the constant UI answers for a cleaner that is charging. This covers which controls are
 * enabled, the main action to send, and the title, subtitle and dock drawables to show. The class
 * holds no state, so any instance can serve any caller.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusChargingHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        return ActivityEnum.StartCleaning;
    }

    @Override
    public boolean canMove()
    {
        // canMove is false here, and it is separate from getAllowedMovement below, which still
        // returns a list of three directions; the two are not linked in this class.
        return false;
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
        // Unlike charging-finished and battery-low, this state allows fan speed changes.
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
        return false;
    }


    @Override
    public boolean canStartSpotCleaning()
    {
        // Spot cleaning can be started while charging, as in standby and working.
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.state_charging;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_charging;
    }

    @Override
    public int getRoundGradientResource()
    {
        return R.drawable.circle_gradient_dock;
    }

    @Override
    public int getGradientResource()
    {
        return R.drawable.toolbar_gradient_dock;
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
        // Backward is omitted, so the list holds Forward, Right and Left in that order. A new list
        // is created on each call.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Forward);
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
