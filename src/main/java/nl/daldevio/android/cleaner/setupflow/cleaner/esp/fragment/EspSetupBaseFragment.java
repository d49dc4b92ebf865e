/*
 * Base for the ESP setup screens that captures the hosting activity as an ICleanerESPSetupHandler
 * when the fragment is attached. Subclasses then read and change the shared setup state through
 * espSetupHandler or its getter.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.app.Activity;
import android.content.Context;

import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity.ICleanerESPSetupHandler;

/**
 * Base class for ESP cleaner-setup fragments.
 * Keeps a reference to the hosting setup handler when it implements ICleanerESPSetupHandler.
 */
public class EspSetupBaseFragment extends BaseSetupFlowFragment {

    /**
     * Stays null when the host does not implement the interface and the setter has not been
     * called, so subclasses need such a host before they use it.
     */
    protected ICleanerESPSetupHandler espSetupHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ICleanerESPSetupHandler) {
            this.espSetupHandler = (ICleanerESPSetupHandler) activity;
        }
    }

    /**
     * Both attach overloads do the same check, so the field is set whichever one the framework
     * calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ICleanerESPSetupHandler) {
            this.espSetupHandler = (ICleanerESPSetupHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public ICleanerESPSetupHandler getEspSetupHandler() {
        return espSetupHandler;
    }

    public void setEspSetupHandler(ICleanerESPSetupHandler espSetupHandler) {
        this.espSetupHandler = espSetupHandler;
    }
}
