/*
 * Gives bound clients the service instance itself; onBind wraps the service in a new one of these
 * on each bind.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service;

import android.os.Binder;

public class CleanerEspSetupServiceBinder extends Binder {
  private CleanerEspSetupService service;

  public CleanerEspSetupServiceBinder(CleanerEspSetupService service) {

    this.service = service;
  }

  public CleanerEspSetupService getService() {
    return service;
  }
}
