/*
 * Supplies fixed answers to the BaseStatusHelper queries for the state where charging has
 * completed, giving the UI its control permissions, texts and dock-style drawables. The class
 * holds no state, and every method returns a constant or a freshly built list.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusChargingFinishedHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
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
        // Auto-charge is not offered here, although the charging and battery-low helpers return
        // true.
        return false;
    }

    @Override
    public boolean canChangePattern()
    {
        return true;
    }

    @Override
    public boolean canChangeFanSpeed()
    {
        // Fan speed stays locked, as in battery-low, while pattern, sound and voice can change.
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
        // There is no stop button and no spot cleaning; the main action stays StartCleaning.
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
        return R.string.state_charging_finished;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_charging_finished;
    }

    @Override
    public int getRoundGradientResource()
    {
        // The dock gradients are shared with the charging and docking helpers, so these three
        // states look alike.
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
        // Forward is left out, leaving Right, Backward and Left in that order. The list is rebuilt
        // on every call, so changes by a caller never carry over.
        List<MoveEnum> moves = new ArrayList<>();
        moves.add(MoveEnum.Right);
        moves.add(MoveEnum.Backward);
        moves.add(MoveEnum.Left);

        return moves;
    }
}
