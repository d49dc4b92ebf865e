/*
 * Fallback card content that FaultHelpers returns for any fault without its own helper; subtitle
 * and body show the same string.
 */
package nl.daldevio.android.cleaner.status.fault;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.fault.base.BaseFaultHelper;

public class UnknownFaultHelper extends BaseFaultHelper {

    @Override
    public int getCardSubtitleResource() {
        return R.string.unknown;
    }

    @Override
    public int getCardTextResource() {
        return R.string.unknown;
    }
}
