/*
 * Covers a cleaner whose status is not yet known. Every capability is reported false, a loading
 * text and the no-connection drawables are returned, and there is no selector indicator. All
 * methods return constants or a fresh list, and the class holds no state.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusUnknownHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // The action stays StartCleaning, not Unknown as in the disconnected helper.
        return ActivityEnum.StartCleaning;
    }

    @Override
    public boolean canMove()
    {
        // This capability query and every later one return false, so no control is enabled until a
        // real status arrives.
        return false;
    }

    @Override
    public boolean canAutoCharge()
    {
        return false;
    }

    @Override
    public boolean canChangePattern()
    {
        return false;
    }

    @Override
    public boolean canChangeFanSpeed()
    {
        return false;
    }

    @Override
    public boolean canChangeSoundLevel()
    {
        return false;
    }

    @Override
    public boolean canChangeVoiceStatus()
    {
        return false;
    }

    @Override
    public boolean shouldSendStopButton()
    {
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
        return R.string.state_unknown;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_unknown;
    }

    @Override
    public int getRoundGradientResource()
    {
        // The no-connection gradients are shared with the disconnected helper.
        return R.drawable.circle_gradient_no_connection;
    }

    @Override
    public int getGradientResource()
    {
        return R.drawable.toolbar_gradient_no_connection;
    }

    @Override
    public int getConnectedStateResource()
    {
        // The connection line shows the loading string rather than connected or not connected.
        return R.string.loading;
    }

    /**
     * -1 is never a valid Android resource id, so a caller must treat it as no indicator instead
     * of passing it to a resource lookup, which would throw.
     */
    @Override
    public int getSelectorIndicatorResource()
    {
        // No selector indicator resource for an unknown state
        return -1;
    }


    @NonNull
    @Override
    public List<MoveEnum> getAllowedMovement()
    {
        // An empty list, newly created per call, means no direction is offered.
        return new ArrayList<>();
    }
}
