/*
 * Gives clients that bind to SettingsSyncService a direct reference to that service, so they can
 * call its methods.
 */
package nl.daldevio.android.cleaner.settings.main.sync;

import android.os.Binder;

public class SettingsSyncBinder extends Binder {
    private SettingsSyncService service ;
    public SettingsSyncBinder(SettingsSyncService service) {
        this.service = service;
    }

    public SettingsSyncService getService() {
        return service;
    }
}
