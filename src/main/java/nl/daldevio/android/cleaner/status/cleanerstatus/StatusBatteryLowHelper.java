/*
 * Answers every BaseStatusHelper query for the battery-low cleaner status with a fixed value, so
 * the UI can read which controls to enable and which strings and drawables to show without
 * branching on the status itself. Each override is independent and the class holds no state, so
 * calls may come in any order.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusBatteryLowHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // The main action offered from battery-low is starting a clean, the same as the standby
        // and charging helpers.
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
        // Fan speed is the only setting locked in this state; pattern, sound level and voice stay
        // changeable.
        return false;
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
        // Neither a stop button nor spot cleaning is offered, unlike the working, docking and
        // finished-work helpers.
        return false;
    }

    @Override
    public boolean canStartSpotCleaning()
    {
        return false;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.state_battery_low;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_battery_low;
    }

    @Override
    public int getRoundGradientResource()
    {
        // Both gradients use the error drawables, which no other helper in this package returns.
        return R.drawable.circle_gradient_error;
    }

    @Override
    public int getGradientResource()
    {
        return R.drawable.toolbar_gradient_error;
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
        // A new list is built on every call, so a caller may change it without affecting later
        // calls. All four directions are allowed, in the order Forward, Right, Backward, Left.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Forward);
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Backward);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
