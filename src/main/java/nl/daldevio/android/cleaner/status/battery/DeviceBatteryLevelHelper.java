/*
 * Picks a battery icon drawable from a charge level and cleaner status. A charging status takes
 * priority over the level; otherwise the level is sorted into one of four bands with inclusive
 * upper bounds of 10, 33 and 66.
 */
package nl.daldevio.android.cleaner.status.battery;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;

public class DeviceBatteryLevelHelper
{
    // -------------------------------------------
    // Methods
    // -------------------------------------------

    public static int getIconResourceFromBatteryLevel(int level, CleanerStatusEnum status)
    {
        // Both charging states return the charging icon whatever the level, so 95 while charging
        // still shows charging. A null status matches neither constant and falls through to the
        // level checks.
        if (CleanerStatusEnum.Charging == status || CleanerStatusEnum.ChargingFinished == status)
        {
            return R.drawable.ic_battery_charging;
        }

        // A level of 10 or less, including negatives, gives empty, 11 to 33 gives low and 34 to 66
        // gives medium. For example, 50 fails the first two tests and lands in medium, while 67
        // reaches full.
        if (level <= 10)
        {
            return R.drawable.ic_battery_empty;
        }
        else if (level <= 33)
        {
            return R.drawable.ic_battery_low;
        }
        else if (level <= 66)
        {
            return R.drawable.ic_battery_medium;
        }
        else if (level > 66)
        {
            return R.drawable.ic_battery_full;
        }

        return R.drawable.ic_battery_empty;
    }
}
