/*
 * Supplies the state and helpers shared by the ad-hoc setup fragments. When the host activity
 * implements ICleanerAdHocSetupHandler, it becomes the handler that subclasses use to show loading
 * and message dialogs, store choices and navigate back. onViewCreated connects any toolbar or
 * top-bar back button to the handler's back. onDestroyView restores the main button and dismisses
 * dialogs. Subclasses fill the protected view fields in onCreateView and switch the button's
 * clickability to guard against repeated taps.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.activity.ICleanerAdHocSetupHandler;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationHandler;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.cleaner.util.Utils;

/**
 * Base fragment class for ICleanerAdHocSetupHandler
 */
public abstract class AdHocSetupBaseFragment extends BaseSetupFlowFragment {

    protected static final String TAG = AdHocSetupBaseFragment.class.getSimpleName();

    protected Toolbar toolbar;
    /**
     * Stays null when the host does not implement the interface and no setter call supplies one.
     * The dialog helpers call through it without a check, so they need a host that implements it.
     */
    protected ICleanerAdHocSetupHandler adHocSetupHandler;
    protected WifiManager wifiManager;
    protected WifiConfigurationHandler configurationHandler;
    protected View view;
    protected ImageView image;
    protected TextView title;
    protected TextView description;
    protected TextView setupProgressDescription;
    protected ImageView exclamation;
    protected TextView errorText;
    protected Button button;
    protected Button secondButton;
    protected HWEditText editText;
    protected MaterialDialog lostConnectionDialog;
    protected View progressLayout;
    protected ProgressBar spinner;

    /**
     * Both overloads assign the handler, so it is set whichever one the fragment framework calls.
     * A second assignment stores the same host again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "" + context);
        if (context instanceof ICleanerAdHocSetupHandler) {
            adHocSetupHandler = (ICleanerAdHocSetupHandler) context;
        }
        if (context instanceof WifiConfigurationHandler) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "" + activity);
        if (activity instanceof ICleanerAdHocSetupHandler) {
            adHocSetupHandler = (ICleanerAdHocSetupHandler) activity;
        }
        if (activity instanceof WifiConfigurationHandler) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The WifiManager is taken from the application context rather than the activity, so
            // it is not tied to the activity's lifetime. It stays null if onCreate runs without an
            // activity.
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A toolbar is optional in these layouts. Only layouts that have one get the header title,
        // the cross icon and the back action.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarHelper.setTitle(toolbar, R.string.setup_device_header_title);
            toolbar.setNavigationIcon(R.drawable.ic_cross_small);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
        // A layout with a top bar must also contain a backButton, because that lookup is used
        // without a null check.
        if (view.findViewById(R.id.topBar) != null) {
            view.findViewById(R.id.backButton).setOnClickListener(backClickListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A button left unclickable by an unfinished action becomes clickable again. The
        // lost-connection and loading dialogs are dismissed so they do not outlive the view.
        if (button != null) {
            enableClickButton(button);
        }
        if (lostConnectionDialog != null) {
            lostConnectionDialog.dismiss();
        }
        if (adHocSetupHandler != null) {
            adHocSetupHandler.dismissLoadingDialog();
        }
    }

    protected void showLostConnectionMessageDialog() {}

    /**
     * Every non-null view shakes with the same amplitude and the same 8 and 800 arguments, so they
     * move together. The amplitude comes from the wiggle_amount_horizontal dimension in pixels,
     * truncated to an int. Without an activity, nothing moves.
     */
    protected void wiggle(View editText, TextView errorText, View exclamation, CheckBox passwordButton) {
        if (getActivity() != null) {
            int wiggleAmount = (int) getActivity().getResources().getDimension(R.dimen.wiggle_amount_horizontal);
            if (editText != null) {
                Utils.wiggleViewHorizontally(editText, wiggleAmount, 8, 800);
            }
            if (errorText != null) {
                Utils.wiggleViewHorizontally(errorText, wiggleAmount, 8, 800);
            }
            if (exclamation != null) {
                Utils.wiggleViewHorizontally(exclamation, wiggleAmount, 8, 800);
            }
            if (passwordButton != null) {
                Utils.wiggleViewHorizontally(passwordButton, wiggleAmount, 8, 800);
            }
        }
    }

    /**
     * Uses setClickable rather than setEnabled, so taps are ignored while the enabled state, and
     * the look tied to it, stays unchanged.
     */
    protected void disableClickButton(Button button) {
        if (button != null) {
            button.setClickable(false);
        }
    }

    protected void enableClickButton(Button button) {
        if (button != null) {
            button.setClickable(true);
        }
    }

    protected void showLoadingProgress(String titleR, String messageR) {
        adHocSetupHandler.showLoadingProgress(titleR, messageR);
    }

    protected void dismissLoadingDialog() {
        adHocSetupHandler.dismissLoadingDialog();
    }

    protected void showMessageDialog(String title, String message, String contentPositive, String contentNegative, MaterialDialog.SingleButtonCallback callbackPositive, MaterialDialog.SingleButtonCallback callbackNegative) {
        adHocSetupHandler.showMessageDialog(title, message, contentPositive, contentNegative, callbackPositive, callbackNegative);
    }

    public ICleanerAdHocSetupHandler getAdHocSetupHandler() {
        return adHocSetupHandler;
    }

    /**
     * Replaces whatever onAttach assigned. A later onAttach overwrites it again if the host
     * implements the interface.
     */
    public void setAdHocSetupHandler(ICleanerAdHocSetupHandler adHocSetupHandler) {
        this.adHocSetupHandler = adHocSetupHandler;
    }

    /**
     * Does nothing once the fragment has no activity, so a tap after detaching never reaches the
     * handler.
     */
    protected View.OnClickListener backClickListener = view -> {
        if (getActivity() != null) {
            adHocSetupHandler.back();
        }
    };
}
