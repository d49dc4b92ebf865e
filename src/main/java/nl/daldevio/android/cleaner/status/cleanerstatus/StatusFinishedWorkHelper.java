/*
 * Answers the BaseStatusHelper queries for the finished-work status with constants, enabling every
 * control and picking the idle drawables and finished-work texts. The class has no fields, so
 * results never depend on earlier calls.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusFinishedWorkHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // Returns null instead of an ActivityEnum, the same as the docking helper, so a caller
        // must check for null before sending it.
        return null;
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
        // A stop button and spot cleaning are still offered after work finishes, unlike standby.
        return true;
    }

    @Override
    public boolean canStartSpotCleaning()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.state_finished_work;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_finished_work;
    }

    @Override
    public int getRoundGradientResource()
    {
        // The idle gradients are shared with the standby helper.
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
        // The connected string and online indicator match every connected state, so only the texts
        // and gradients set this state apart visually.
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
        // All four directions are allowed in the order Forward, Right, Backward, Left, in a fresh
        // list on each call.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Forward);
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Backward);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
