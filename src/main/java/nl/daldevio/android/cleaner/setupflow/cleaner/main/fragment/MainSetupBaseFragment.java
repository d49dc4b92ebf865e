package nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment;

import android.app.Activity;
import android.content.Context;

import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.IMainCleanerSetupHandler;

/**
 * Main base fragment used for intro, setname and success fragments
 */
public class MainSetupBaseFragment extends BaseSetupFlowFragment {

    /**
     * Null until the fragment attaches to a host that implements IMainCleanerSetupHandler.
     * Subclasses null-check it before async work.
     */
    protected IMainCleanerSetupHandler sharedSetupHandler;

    /**
     * This method will be invoked when the fragment is first attached to its container Activity.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface leaves the handler unchanged, possibly
        // null.
        if (activity instanceof IMainCleanerSetupHandler) {
            this.sharedSetupHandler = (IMainCleanerSetupHandler) activity;
        }
    }

    /**
     * This method will be invoked when the fragment is first attached to its context Activity.
     * In APIs >= 23 this method is called when the fragment is first attached to its context.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);

        // Same check as the Activity overload, for the Context callback.
        if (context instanceof IMainCleanerSetupHandler) {
            this.sharedSetupHandler = (IMainCleanerSetupHandler) context;
        }
    }

    /**
     * The handler is not cleared on detach, so async callbacks also check getActivity().
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public IMainCleanerSetupHandler getSharedSetupHandler() {
        return sharedSetupHandler;
    }

    /**
     * This sets the handler directly, skipping the instanceof check done in onAttach.
     */
    public void setSharedSetupHandler(IMainCleanerSetupHandler sharedSetupHandler) {
        this.sharedSetupHandler = sharedSetupHandler;
    }
}
