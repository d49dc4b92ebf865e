/*
 * Screen shown while the cleaner is being connected. It inflates the connecting layout, sends the
 * back button to the activity's back handling and keeps the loader view. It can also build an
 * error dialog that offers retry or back. That dialog is stored in a field so onPause can dismiss
 * it when the screen leaves the foreground.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.cleaner.R;

/**
 * Fragment shown while the cleaner is being connected during the cleaner esp setup.
 */
public class SetupCleanerConnectingFragment extends EspSetupBaseFragment {

    private final String TAG = SetupCleanerConnectingFragment.class.getSimpleName();
    /**
     * The error dialog built by showErrorDialog, if any; onPause and the dialog's own callbacks
     * read it.
     */
    private MaterialDialog dialog;
    private View loaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_setup_cleaner_connecting,
            container, false);

        // The layout may not contain a back button, hence the null check below.
        View backButton = root.findViewById(R.id.backButton);

        setRootView(root);

        if (backButton != null) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Back runs on release. Returning true
                    // consumes the whole gesture, which gives one back per press.
                    if (MotionEvent.ACTION_UP == event.getAction() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
            });
        }

        loaderView = root.findViewById(R.id.loader);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from staying on screen, and from holding the window,
        // after the fragment is paused.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showErrorDialog() {
        // Without an attached activity there are no resources for the background colour, so no
        // dialog is built.
        if(getActivity() != null) {
            dialog = new MaterialDialog.Builder(getContext())
                .theme(Theme.DARK)
                .backgroundColor(
                    getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                .content(R.string.setup_cleaner_find_cleaners_error_linking)
                .positiveText(R.string.dialog_retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                        which) {
                    }
                })
                .negativeText(R.string.dialog_back)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                        which) {
                        try {
                            // Dismisses the stored dialog, then leaves the screen through the
                            // activity's back handling; any exception, such as one from a detached
                            // fragment with no activity, is caught and ignored.
                            SetupCleanerConnectingFragment.this.dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                        catch (Exception e) {

                        }
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        try {
                            // Inside this callback, dialog refers to the fragment's field, not to
                            // the DialogInterface parameter, so this runs the same sequence as the
                            // negative button.
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                        catch (Exception e) {

                        }
                    }
                })
                .show();
        }
    }
}
