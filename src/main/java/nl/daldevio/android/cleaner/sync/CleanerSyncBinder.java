/*
 * Returned from onBind so that a bound client can reach the CleanerSyncService object and call its
 * methods.
 */
package nl.daldevio.android.cleaner.sync;

import android.os.Binder;

public class CleanerSyncBinder extends Binder {

    private CleanerSyncService service;

    public CleanerSyncBinder(CleanerSyncService service) {
        this.service = service;
    }

    public CleanerSyncService getService() {
        return service;
    }
}
