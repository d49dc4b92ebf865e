/*
 * Supplies the fixed BaseStatusHelper answers for a cleaner that is actively cleaning. Every
 * control is enabled, the main action sends it to charge, and the active drawables are shown.
 * There is no shared state, so each call returns the same constant or a new list.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusWorkingHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // This is the only helper in this package whose main action is Charge; the idle and
        // charging helpers return StartCleaning.
        return ActivityEnum.Charge;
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
        // A stop button is offered while working, as in the docking and finished-work states.
        return true;
    }

    @Override
    public boolean canStartSpotCleaning()
    {
        // Spot cleaning can still be started while a clean runs.
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.state_working;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_working;
    }

    @Override
    public int getRoundGradientResource()
    {
        // The active gradients appear only in this helper, which marks a running clean apart from
        // the others.
        return R.drawable.circle_gradient_active;
    }

    @Override
    public int getGradientResource()
    {
        return R.drawable.toolbar_gradient_active;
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
        // All four directions are allowed, in the order Forward, Right, Backward, Left. The list
        // is rebuilt per call, so a caller can change it safely without affecting later results.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Forward);
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Backward);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
