/*
 * Describes the disconnected cleaner status through fixed BaseStatusHelper answers. No control is
 * enabled, and the texts and drawables mark the cleaner as not connected. Each call returns a
 * constant or a fresh empty list, with no shared state.
 */
package nl.daldevio.android.cleaner.status.cleanerstatus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.link.library.cleaner.control.activity.ActivityEnum;
import nl.daldevio.android.link.library.cleaner.control.move.MoveEnum;

public class StatusDisconnectedHelper extends BaseStatusHelper
{

    @Override
    public ActivityEnum getActivityToSend()
    {
        // The helper returns Unknown rather than null, so a caller gets a non-null value here,
        // unlike from the docking and finished-work helpers.
        return ActivityEnum.Unknown;
    }

    @Override
    public boolean canMove()
    {
        // This capability query and every one after it return false, so nothing can be controlled
        // while disconnected.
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
        return R.string.state_no_connection;
    }

    @Override
    public int getActionSubtitleResource()
    {
        return R.string.action_no_connection;
    }

    @Override
    public int getRoundGradientResource()
    {
        // These are the same no-connection gradients that the unknown-status helper uses.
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
        // The not-connected string and the disconnected selector are returned only by this helper
        // among those in this package.
        return R.string.cleaner_settings_not_connected;
    }

    @Override
    public int getSelectorIndicatorResource()
    {
        return R.drawable.radio_button_cleaner_status_disconnected;
    }


    @NonNull
    @Override
    public List<MoveEnum> getAllowedMovement()
    {
        // An empty, freshly allocated list means no direction is offered. A caller can still add
        // to it without affecting other calls.
        return new ArrayList<>();
    }
}
