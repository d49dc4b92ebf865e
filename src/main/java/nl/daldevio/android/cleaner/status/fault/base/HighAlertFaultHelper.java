/*
 * Base for faults shown on the alert background instead of the warning one.
 */
package nl.daldevio.android.cleaner.status.fault.base;

import nl.daldevio.android.cleaner.R;

public abstract class HighAlertFaultHelper extends BaseFaultHelper {
    @Override
    public int getCardBackgroundResource() {
        return R.drawable.card_background_alert;
    }
}
