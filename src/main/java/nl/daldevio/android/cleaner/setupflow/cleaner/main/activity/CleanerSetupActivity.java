/*
 * Drives the main cleaner setup flow. resumeSetup() picks the next step from a few flags: intro
 * seen, ad hoc tried, a child setup running, a linked cleaner and a name set. Depending on those
 * flags it shows a page fragment (intro, name input, success) or launches the ad hoc or ESP setup
 * activity for a result. onActivityResult updates those flags and stores a linked cleaner in the
 * app connection and settings. Android then calls onResume, which runs resumeSetup() again. end()
 * returns the linked cleaner to the caller, or cancels if there is none.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.OverlayActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.base.SetupFlowFragmentMap;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.activity.AdHocSetupActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity.CleanerEspSetupActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment.MainSetupCleanerIntroFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment.MainSetupCleanerSetNameFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment.MainSetupCleanerSuccessFragment;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public class CleanerSetupActivity extends OverlayActivity implements IMainCleanerSetupHandler {

    public static final int SETUP_SECONDARY_CLEANER_REQUEST = 3234;
    public static final int SETUP_INITIAL_CLEANER_REQUEST = 3235;

    /**
     * Key for the linked cleaner in the intent this activity returns, and also the key read from
     * the ad hoc setup's result data.
     */
    public static final String SETUP_CLEANER_RESULT = "cleaner_result";
    /**
     * Bundle key for keeping the gateway connection when the activity is recreated.
     */
    public static final String CONNECTION_TO_USE = "connection";
    private static final String TAG = CleanerSetupActivity.class.getSimpleName();


    public static final String INTRO_SEEN = "seen_intro_page";
    /**
     * Intent extra: when true, the default slide-in transition is not overridden and the first
     * page is shown without animation.
     */
    public static final String SETUP_CLEANER_SLIDE_INITIAL_FROM_BOTTOM = "cleaner_slide_intro_bottom";
    /**
     * Also holds the running steps ESP_SETUP_RUNNING and AD_HOC_SETUP_RUNNING, which have no page
     * in screenMap.
     */
    private MainCleanerSetupStatus setupStatus = MainCleanerSetupStatus.INTRO;

    private GatewayConnection connection;
    private AuthGatewayModel linkedCleaner;

    private MaterialDialog loadingDialog;

    private boolean introSeen = false;
    private boolean nameSet = false;

    /**
     * The running flags stop resumeSetup() from launching the same child setup again while it is
     * open; onActivityResult clears them.
     */
    private boolean adHocRunning  =  false;
    private boolean espRunning = false;

    /**
     * Once set, resumeSetup() launches the ESP setup instead of the ad hoc setup.
     */
    private boolean adHocTried = false;
    /**
     * Set by a caller through setEndSeen; together with a linked cleaner and a set name, it makes
     * resumeSetup() finish the activity.
     */
    private boolean endSeen = false;
    private boolean initialFromBottom = false;
    /**
     * Passed to the ad hoc setup activity as an extra when it is launched.
     */
    private String deviceLinkChallenge;

    private MainSetupFlowFragmentMap screenMap = new MainSetupFlowFragmentMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initialFromBottom = getIntent().getBooleanExtra(CleanerSetupActivity.SETUP_CLEANER_SLIDE_INITIAL_FROM_BOTTOM, false);

        if(!this.initialFromBottom) {
            overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
        }

        // Keeps the screen on for as long as this activity is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setup_cleaner);

        // Only introSeen and the connection survive recreation; the other flags and the linked
        // cleaner start fresh.
        if(savedInstanceState != null){
            this.introSeen = savedInstanceState.getBoolean(INTRO_SEEN);
            this.connection = (GatewayConnection) savedInstanceState.getSerializable(CONNECTION_TO_USE);
        }

        // Always shows the intro page first; onResume then calls resumeSetup() to move to the real
        // step.
        this.loadCleanerSetupPage(MainCleanerSetupStatus.INTRO, false, this.initialFromBottom);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTRO_SEEN, this.introSeen);
        outState.putSerializable(CONNECTION_TO_USE, this.connection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to the app-wide connection; without one that has an account, the setup cannot
        // store a cleaner and is cancelled.
        if(this.getConnection() == null){
            this.connection = App.getInstance().getGatewayConnection();
        }

        if(this.connection == null || !this.connection.haveAccount()){
            setResult(RESULT_CANCELED);
            finish();
        }else {
            this.resumeSetup();
        }
    }

    @Override
    public void onBackPressed() {
        this.back();
    }

    /**
     * Checks the branches in priority order. A linked cleaner wins, then a failed ad hoc attempt
     * leads to ESP, then a seen intro leads to ad hoc, else the intro is shown. For example, with
     * introSeen true, adHocTried false and nothing running, it launches the ad hoc setup. If a
     * child setup is still running, no branch matches and nothing changes.
     */
    @Override
    public void resumeSetup() {
        if(linkedCleaner!= null && nameSet && endSeen){
            // end() sets the result and calls finish(), but this call goes on, and the next branch
            // still selects FINALIZE.
            this.end(true);
        }

        if (linkedCleaner != null && nameSet){
            this.setCurrentSetupStatus(MainCleanerSetupStatus.FINALIZE);
        } else if(linkedCleaner != null && !nameSet){
            this.setCurrentSetupStatus(MainCleanerSetupStatus.INPUT_NAME);
        }else if(this.adHocTried && this.introSeen && !this.espRunning && !this.adHocRunning) {
            this.startEspSetup();
            this.setCurrentSetupStatus(MainCleanerSetupStatus.ESP_SETUP_RUNNING);
        } else if(!this.adHocTried && this.introSeen && !this.adHocRunning) {
            this.startAdHocSetup();
            this.setCurrentSetupStatus(MainCleanerSetupStatus.AD_HOC_SETUP_RUNNING);
        } else if (!introSeen) {
            this.setCurrentSetupStatus(MainCleanerSetupStatus.INTRO);
        }
    }


    @Override
    public void end(boolean b) {
        Intent intent = new Intent();

        if(linkedCleaner != null){
            intent.putExtra(SETUP_CLEANER_RESULT, this.linkedCleaner);
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void next() {
        // Advancing recomputes the step from the flags instead of following screenMap's next
        // entry.
        Log.d(TAG, "next");
        this.resumeSetup();
    }


    /**
     * If the current step has a page and a previous page, that page is loaded and added to the
     * back stack. Going back to INTRO clears introSeen so that resumeSetup() does not start the ad
     * hoc setup again. For example, INPUT_NAME goes back to INTRO, while INTRO has no previous
     * page and so cancels the setup.
     */
    public void back() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backpressed, count = " + backStackCount);

        if(this.screenMap.get(this.setupStatus) != null && this.screenMap.previousPageType(this.setupStatus) != null){

            if (this.screenMap.previousPageType(this.setupStatus) == MainCleanerSetupStatus.INTRO) {
                introSeen = false;
            }

            this.loadCleanerSetupPage(this.screenMap.previousPageType(this.setupStatus), true);
        } else if (this.screenMap.previousPageType(this.setupStatus) != null && backStackCount != 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    public void startAdHocSetup() {
        // Set before launching; Android delivers onActivityResult before onResume, so the flag is
        // already cleared when resumeSetup() runs again.
        adHocRunning = true;
        Log.d(TAG, "start ad hoc setup");
        Intent intent = new Intent(this, AdHocSetupActivity.class);
        intent.putExtra(AdHocSetupActivity.DEVICE_LINK_CHALLENGE_KEY, this.getDeviceLinkChallenge());
        startActivityForResult(intent, AdHocSetupActivity.REQUEST_SETUP_AD_HOC);
    }

    @Override
    public void startEspSetup() {
        espRunning = true;
        startActivityForResult(new Intent(this, CleanerEspSetupActivity.class), CleanerEspSetupActivity.REQUEST_SETUP_ESP);
    }


    @Override
    public void showLoadingDialog(String txt){
        // Builds an indeterminate, non-cancelable dialog; each call replaces the stored reference,
        // so hideLoadingDialog() dismisses only the latest dialog.
        this.loadingDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .content(txt)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void showLoadingDialog(@StringRes int txt){
        showLoadingDialog(getString(txt));
    }

    @Override
    public void hideLoadingDialog(){
        if(this.loadingDialog != null){
            this.loadingDialog.dismiss();
        }
    }


    public void loadCleanerSetupPage(MainCleanerSetupStatus type, boolean goBack) {
    	this.loadCleanerSetupPage(type, goBack, false);
    }


    /**
     * The status is recorded even when the page is already showing. The fragment instances in
     * screenMap are reused, so the identity check avoids replacing a page with itself.
     */
    public void loadCleanerSetupPage(MainCleanerSetupStatus type, boolean goBack, boolean skipAnimation) {
        BaseSetupFlowFragment fragment = this.screenMap.get(type).getFragment();

        this.setupStatus = type;

        if (getActiveSetupFragment() != fragment) {
            Log.d(TAG, "loading type + "+type+", fragment  "+fragment);

            loadFragment(fragment, goBack, skipAnimation);
        }else{
            Log.d(TAG,"not loading fragment tpe, already active");
        }
    }

    public Fragment getActiveSetupFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void loadFragment(Fragment fragment, boolean goBack, boolean skipAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment activeFragment = fragmentManager.findFragmentById(R.id.content_frame);

        if (activeFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            // Only backward navigation adds to the back stack, named by the fragment's class.
            if (goBack) {
                transaction.addToBackStack(fragment.getClass().getName());
            }

            if (!skipAnimation) {
                // Backward pages slide in from the left and forward pages from the right; the last
                // two animations are used when the back stack is popped.
                if (goBack) {
                    Log.d(TAG, "loading from left to right");
                    transaction.setCustomAnimations(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right, R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
                } else {
                    Log.d(TAG, "loading from right to left");
                    transaction.setCustomAnimations(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left, R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
                }
            }

            transaction.replace(R.id.content_frame, fragment);
            // Allows the commit even after the state is saved, because this path is reached from
            // onResume and result callbacks.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public MainCleanerSetupStatus getCurrentSetupStatus() {
        return this.setupStatus;
    }

    @Override
    public void setCurrentSetupStatus(MainCleanerSetupStatus setupStatus) {
        Log.d(TAG,"new setup status " + setupStatus);
        // Only the three page steps load a fragment; the running steps only record the status
        // while the child activity handles the work.
        switch (setupStatus){
            case INTRO:
            case INPUT_NAME:
            case FINALIZE:
                this.loadCleanerSetupPage(setupStatus,false);
                break;
        }
        
        this.setupStatus = setupStatus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ESP setup finished
        if(CleanerEspSetupActivity.REQUEST_SETUP_ESP == requestCode){
            Log.d(TAG,"esp result");
            this.espRunning = false;
            // A successful ESP result stores the cleaner, which also links it, so the next
            // resumeSetup() shows the name input. Any other result resets both flags, and the flow
            // goes back to the intro page.
            if(CleanerEspSetupActivity.RESULT_OK_ESP_SETUP == resultCode){
                Log.d(TAG, "esp result ok");
                AuthGatewayModel cleaner  = (AuthGatewayModel) data.getExtras().getSerializable(CleanerEspSetupActivity.ESP_RESULT_CLEANER_KEY);

                this.saveGatewayModelToSettings(cleaner);
            }else {
                Log.d(TAG, "esp cancel");
                this.setAdHocTried(false);
                this.setIntroSeen(false);
            }
        }

        // Ad hoc setup finished
        if(AdHocSetupActivity.REQUEST_SETUP_AD_HOC == requestCode){
            this.adHocRunning = false;
            // An ad hoc success links the cleaner. A cancel shows the intro again. Any other code
            // marks ad hoc as tried, so the next resumeSetup() launches the ESP setup.
            if(AdHocSetupActivity.RESULT_AD_HOC_OK == resultCode){
                Log.d(TAG, "adhoc ok");
                AuthGatewayModel cleaner  = (AuthGatewayModel) data.getExtras().getSerializable(SETUP_CLEANER_RESULT);
                Log.d(TAG, "adhoc setup result = " + cleaner);
                this.saveGatewayModelToSettings(cleaner);
                this.setLinkedGateway(cleaner);

            } else if (resultCode == RESULT_CANCELED) {
                this.setIntroSeen(false);
            } else {
                Log.d(TAG, "adhoc failed");
                this.setAdHocTried(true);
            }
        }
    }

    @Override
    public GatewayConnection getConnection() {
        return this.connection;
    }

    @Override
    public void setNameSet(boolean nameSet) {
        this.nameSet = nameSet;
    }

    @Override
    public void setLinkedGateway(AuthGatewayModel linkGateway) {
        this.linkedCleaner = linkGateway;
    }

    @Override
    public void setAdHocTried(boolean tried) {
        this.adHocTried = tried;
    }

    @Override
    public boolean triedAdHoc() {
        return adHocTried;
    }

    @Override
    public boolean isIntroSeen() {
        return introSeen;
    }

    @Override
    public boolean isEndSeen() {
        return endSeen;
    }

    @Override
    public void setEndSeen(boolean endSeen) {
        this.endSeen = endSeen;
    }

    @Override
    public void setIntroSeen(boolean introSeen) {
        this.introSeen = introSeen;
    }

    @Override
    public String getDeviceLinkChallenge() {
        return deviceLinkChallenge;
    }

    @Override
    public void setDeviceLinkChallenge(String deviceLinkChallenge) {
        this.deviceLinkChallenge = deviceLinkChallenge;
    }

    /**
     * Copies the cleaner's identifier, endpoint and name into the current connection and the app
     * settings, then persists the settings.
     */
    private void saveGatewayModelToSettings(AuthGatewayModel cleaner) {
        this.setLinkedGateway(cleaner);
        GatewayConnection gatewayConnection = this.getConnection();
        Log.d(TAG, "connection = " + this.getConnection());
        gatewayConnection.setIdentifier(cleaner.getIdentifier());
        gatewayConnection.setEndpoint(cleaner.getEndpoint());
        gatewayConnection.setName(cleaner.getName());

        App.getInstance().setGatewayConnection(gatewayConnection);
        App.getInstance().getSettings().setGatewayIdentifier(cleaner.getIdentifier());
        App.getInstance().getSettings().setEndPoint(cleaner.getEndpoint());
        App.getInstance().getSettings().setGatewayName(cleaner.getName());
        App.getInstance().getSettings().storeSettings();


    }

    @Override
    public boolean isNameSet(boolean b) {
        return b;
    }

    /**
     * Chains the three page steps INTRO, INPUT_NAME and FINALIZE, each with its neighbouring
     * steps. Each step has a single fragment instance that is reused whenever the step is shown.
     */
    private class MainSetupFlowFragmentMap extends SetupFlowFragmentMap<MainCleanerSetupStatus> {

        public MainSetupFlowFragmentMap() {
            this.put(MainCleanerSetupStatus.INTRO, new FragmentMapEntry(null, new MainSetupCleanerIntroFragment(), MainCleanerSetupStatus.INPUT_NAME));
            this.put(MainCleanerSetupStatus.INPUT_NAME, new FragmentMapEntry(MainCleanerSetupStatus.INTRO, new MainSetupCleanerSetNameFragment(), MainCleanerSetupStatus.FINALIZE));
            this.put(MainCleanerSetupStatus.FINALIZE, new FragmentMapEntry(MainCleanerSetupStatus.INPUT_NAME, new MainSetupCleanerSuccessFragment(), null));
        }
    }
}
