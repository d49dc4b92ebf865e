/*
 * Hosts the cleaner list as a full-screen overlay and decides what leaving the screen means.
 * onCreate reads five boolean intent extras, all false by default, plays the entry animation and,
 * on first creation only, posts the loading of CleanerSelectFragment. The fragment reads three of
 * those flags through the getters when it attaches, and it reports a pick through
 * setSelectedCleaner. onStart and onResume close the screen whenever the app-wide gateway
 * connection is missing or has no account. finish() reads the pick flag to decide whether to wipe
 * the account and which exit animation plays, so a pick must be recorded before finish is called.
 */
package nl.daldevio.android.cleaner.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.OverlayActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;

public class CleanerSelectActivity extends OverlayActivity {

    public static final int CLEANER_SELECT_REQUEST_START = 234;

    private final String TAG = CleanerSelectActivity.class.getSimpleName();
    /**
     * Intent extra keys; onCreate reads each with getBooleanExtra, so a missing extra means false.
     */
    public static final String SHOULD_LOG_OUT_ON_BACK = "should_logout";
    public static final String SLIDE_IN_FROM_RIGHT = "slide_in_from_right";
    public static final String SHOULD_ROTATE_BACK_BUTTON = "rotate_back_button_up";
    public static final String TRY_TO_USE_CLEANERS_IN_STORAGE = "should_use_storage";
    public static final String SHOULD_SHOW_RADIO_BUTTONS = "should_show_radio_buttons";

    /**
     * Bundle key read in onCreate on recreation; getInt yields 0 when the key is absent.
     */
    private static final String SAVESTATE_CURRENTPAGE = "nl.daldevio.android.link.details.fragment.currentPage";
    private int currentPage = 0;
    private MaterialDialog verifyDialog;
    /**
     * Set to true by the fragment just before it finishes the activity; while it is false,
     * finish() may log out and plays the sideways exit.
     */
    private boolean selectedCleaner = false;
    private boolean shouldLogOutOnBack = false;
    private boolean shouldSlideInFromRight = false;
    private boolean shouldRotateBackButton = false;
    /**
     * The fragment copies this when it attaches, so changing it through the setter later does not
     * reach a fragment that is already attached.
     */
    private boolean tryToUseCleanersInStorage = false;
    private boolean shouldShowRadioButtons = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldLogOutOnBack = getIntent().getBooleanExtra(SHOULD_LOG_OUT_ON_BACK, false);
        shouldSlideInFromRight = getIntent().getBooleanExtra(SLIDE_IN_FROM_RIGHT, false);
        shouldRotateBackButton = getIntent().getBooleanExtra(SHOULD_ROTATE_BACK_BUTTON, false);
        tryToUseCleanersInStorage = getIntent().getBooleanExtra(TRY_TO_USE_CLEANERS_IN_STORAGE, false);
        shouldShowRadioButtons = getIntent().getBooleanExtra(SHOULD_SHOW_RADIO_BUTTONS, false);

        // The entry animation pairs with the exit chosen in finish(): sideways for the right-hand
        // entrance, vertical otherwise.
        if (shouldSlideInFromRight) {
            overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
        } else {
            overridePendingTransition(R.anim.dec_slide_in_from_top, R.anim.dec_slide_out_to_bottom);
        }

        setContentView(R.layout.activity_settings_account);

        // On recreation the fragment manager restores the fragment that was already committed, so
        // only the page index is read and no second fragment is loaded.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(SAVESTATE_CURRENTPAGE);
            Log.v(TAG, "set currentPage variable from savedInstanceState to " + currentPage);
        } else {
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    loadFirstPageContent();
                }
            };
            // Posting with a zero delay on this thread's looper runs the fragment transaction
            // after onCreate has returned rather than inside it.
            final Handler delayedStartHandler = new Handler();
            delayedStartHandler.postDelayed(loadRunnable, 0);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        final GatewayConnection connection = App.getInstance().getGatewayConnection();
        // A null connection counts the same as one without an account.
        final boolean haveAccount = connection != null && connection.haveAccount();

        if(!haveAccount){
            Log.d(TAG, "don't have account details, exiting");
            // The canceled result is set before finish so a caller that started this screen for a
            // result sees the cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window once the activity leaves the
        // foreground.
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final GatewayConnection connection = App.getInstance().getGatewayConnection();
        final boolean haveAccount = connection != null && connection.haveAccount();

        // Repeats the onStart check, so an account that was cleared while the screen was paused
        // closes it too; no result is set on this path.
        if (!haveAccount) {
            finish();
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish() for the chosen exit animation to
        // apply.
        super.finish();

        // Leaving without a pick, when the caller asked for it, clears all settings and replaces
        // the connection with an empty one.
        if (shouldLogOutOnBack && !selectedCleaner) {
            App.getInstance().getSettings().clearSettings();
            App.getInstance().setGatewayConnection(new GatewayConnection());
        }

        // A screen that slid in from the right leaves sideways when nothing was picked.
        if (shouldSlideInFromRight && !selectedCleaner) {
            overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
        } else {
            // After a pick, or after a vertical entrance, the screen leaves upward.
            overridePendingTransition(R.anim.dec_slide_in_from_bottom, R.anim.dec_slide_out_to_top);
        }
    }

    private void loadFirstPageContent() {
        final CleanerSelectFragment cleanerSelectFragment = new CleanerSelectFragment();

        // commit throws IllegalStateException if the posted load runs after the activity has saved
        // its state; the load is then dropped.
        try {
            loadContent(cleanerSelectFragment, false, true);
        } catch (IllegalStateException e) {}
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish(), so the logout and exit-animation rules apply to it as
        // well.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up button also ends in finish(), after any shared-element return transition.
                supportFinishAfterTransition();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces whatever is in content_frame with the given fragment and, when asked, names the
     * back-stack entry after the fragment's class; replaceCurrent is not read, and the commit is
     * skipped once the activity is finishing.
     */
    public void loadContent(Fragment fragment, boolean addToBackStack, boolean replaceCurrent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.replace(R.id.content_frame, fragment);

        if (this != null && !isFinishing()) {
            fragmentTransaction.commit();
        }
    }

    /**
     * OK logs out through logOut(), while cancel only closes the dialog. The dialog is kept in
     * verifyDialog so onPause can dismiss it.
     */
    private void showVerifyDialog() {
        verifyDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .title(getString(R.string.settings_connect_log_out_dialog_title))
                .content(getString(R.string.settings_connect_log_out_dialog_message))
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        logOut();
                    }
                }).negativeText(R.string.dialog_cancel).show();
    }

    /**
     * Clears the settings, marks them logged out and stores them, then starts MainActivity;
     * CLEAR_TOP removes activities stacked above an existing MainActivity in its task.
     */
    private void logOut() {
        App.getInstance().getSettings().clearSettings();
        App.getInstance().setGatewayConnection(new GatewayConnection());
        App.getInstance().getSettings().setUserLoggedOut(true);
        App.getInstance().getSettings().storeSettings();

        Intent restart = new Intent(App.getInstance(), MainActivity.class);
        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restart);
    }

    public boolean shouldRotateBackButton() {
        return shouldRotateBackButton;
    }

    public boolean tryToUseCleanersInStorage() {
        return tryToUseCleanersInStorage;
    }

    public void setTryToUseCleanersInStorage(boolean tryToUseCleanersInStorage) {
        this.tryToUseCleanersInStorage = tryToUseCleanersInStorage;
    }

    public boolean isSelectedCleaner() {
        return selectedCleaner;
    }

    /**
     * The fragment calls this with true before finishing, which makes finish() skip the logout and
     * use the upward exit.
     */
    public void setSelectedCleaner(boolean selectedCleaner) {
        this.selectedCleaner = selectedCleaner;
    }

    public boolean shouldShowRadioButtons() {
        return shouldShowRadioButtons;
    }

    public void setShouldShowRadioButtons(boolean shouldShowRadioButtons) {
        this.shouldShowRadioButtons = shouldShowRadioButtons;
    }

    /**
     * Calling super lets the support fragment machinery deliver results from the fragment's own
     * startActivityForResult to CleanerSelectFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
