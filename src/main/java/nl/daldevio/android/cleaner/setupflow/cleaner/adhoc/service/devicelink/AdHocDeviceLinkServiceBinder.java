/*
 * Binder returned from onBind; clients call getService to reach the running service instance and
 * its methods directly.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink;

import android.os.Binder;

public class AdHocDeviceLinkServiceBinder extends Binder {
    private AdHocDeviceLinkService service;

    public AdHocDeviceLinkServiceBinder(AdHocDeviceLinkService service) {
        this.service = service;
    }

    public AdHocDeviceLinkService getService() {
        return service;
    }
}
