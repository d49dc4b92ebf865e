/*
 * Hosts a multi-page user setup flow in which one content frame shows one page fragment at a time.
 * A private map ties each page type to a fragment instance and two neighbouring page types. Pages
 * drive the flow through next(), back(), end() and loadUserSetupPage, and they share the email,
 * hashed password and person name through the getters and setters kept here. currentPage follows
 * the visible page, and it survives recreation through the saved-instance bundle together with
 * those three values. Each way out goes through finish(), which returns RESULT_OK to the caller.
 */
package nl.daldevio.android.cleaner.setupflow.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.AppWidePopUpActivity;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.base.IScreenFlowHandler;
import nl.daldevio.android.cleaner.setupflow.base.SetupFlowFragmentMap;
import nl.daldevio.android.cleaner.setupflow.user.base.IUserSetupFlowHandler;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentEmail;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentPersonName;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentStart;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserAdded;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserCreate;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserPassword;

import static nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType.*;

public class UserSetupFlowActivity extends AppWidePopUpActivity implements IUserSetupFlowHandler, IScreenFlowHandler {
	
	public static final String SETUP_NEW_LINK               = "setup_new_link";
	public static final String COMPLETE_SETUP_FLOW_FIRST_TIME = "complete_setup_flow_first_time";

	public static final int SETUP_USER_REQUEST = 1;
    
    private static final String ACCOUNT_ADDED_KEY           = "Account_Added";
    private static final String NEW_LINK_KEY                = "New_Link";
    
	private static final String SAVESTATE_CURRENTPAGE 				                                = "nl.daldevio.android.bonarobot.setup.fragment.currentPage";
	private static final String SAVESTATE_HANDSHAKE 				                                = "nl.daldevio.android.bonarobot.setupflow.linksetup.handshake";
	private static final String SAVESTATE_CURRENT_EMAIL_KEY                                         = "email_key";
    private static final String SAVESTATE_CURRENT_HASHED_PASSWORD_KEY                               = "password_key";
    private static final String SAVESTATE_CURRENT_PERSON_NAME                                       = "person_name_key";

	private final String TAG = UserSetupFlowActivity.class.getSimpleName();

	/**
	 * Starts at the first page. next(), back(), loadUserSetupPage(type) and state restore move it,
	 * while loadUserSetupPage(Fragment) leaves it alone.
	 */
	private UserSetupFlowFragmentType currentPage = UserSetupFlowFragmentType.UserSetupStart;
	private UserSetupFlowMap screenMap = new UserSetupFlowMap();

	public boolean addNewLink;
	
    private String hashedPassword;
    private String email;
    private String personName;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with onStart and onStop, this keeps the screen on only while the activity is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_user_setup);

		// The listener only logs. getBackStackEntryAt(count - 1) throws when the stack is empty
		// (index -1), so the catch keeps an emptied stack from crashing it.
		getSupportFragmentManager().addOnBackStackChangedListener(
			new FragmentManager.OnBackStackChangedListener() {

				@Override
				public void onBackStackChanged() {
					Log.v(TAG, "current page = " + currentPage);
					try {
						Log.v(TAG, "current top fragment = " + getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1));
					} catch (Exception e) {
					}
				}
			}
		);

		// On recreation the fragment manager restores the shown fragments itself. The first page
		// is therefore loaded only on a fresh start, so a restored page is not replaced.
		if (savedInstanceState != null) {
			currentPage = (UserSetupFlowFragmentType) savedInstanceState.getSerializable(SAVESTATE_CURRENTPAGE);
			email = savedInstanceState.getString(SAVESTATE_CURRENT_EMAIL_KEY, email);
			hashedPassword = savedInstanceState.getString(SAVESTATE_CURRENT_HASHED_PASSWORD_KEY, hashedPassword);
			personName = savedInstanceState.getString(SAVESTATE_CURRENT_PERSON_NAME, personName);
			Log.v(TAG, "set currentPage variable from savedInstanceState to " + currentPage);
		} else {
			loadFirstPage();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "Saving currentPage of " + currentPage + " into savedInstanceState");
		outState.putSerializable(SAVESTATE_CURRENTPAGE, currentPage);
		outState.putString(SAVESTATE_CURRENT_EMAIL_KEY, email);
		outState.putString(SAVESTATE_CURRENT_HASHED_PASSWORD_KEY, hashedPassword);
		outState.putString(SAVESTATE_CURRENT_PERSON_NAME, personName);
    }

	
	/**
	 * Uses replace without addToBackStack, so the first page sits below the back stack. With zero
	 * entries, back() leaves the flow instead of popping.
	 */
	private void loadFirstPage() {
		Log.v(TAG, "start loading first fragment - current backstack" + getSupportFragmentManager().getBackStackEntryCount());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		final BaseSetupFlowFragment fragment = screenMap.get(UserSetupFlowFragmentType.UserSetupStart).getFragment();

		transaction.setCustomAnimations(
				R.anim.dec_slide_in_from_bottom,
				R.anim.dec_slide_out_to_left,
				R.anim.dec_slide_in_from_left,
				R.anim.dec_slide_out_to_right);

		transaction.replace(R.id.content_frame, fragment);

		// commitAllowingStateLoss lets the transaction commit even after state has been saved,
		// rather than throwing.
		transaction.commitAllowingStateLoss();
		Log.v(TAG, "done loading first fragment - current backstack" + getSupportFragmentManager().getBackStackEntryCount());

	}
	
	
	/**
	 * Each page loaded here is pushed onto the back stack under its class name, so back() can pop
	 * to the page before it. currentPage is not touched, so a caller passing a fragment directly
	 * keeps the old page type.
	 */
	@Override
	public void loadUserSetupPage(Fragment fragment)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.addToBackStack(fragment.getClass().getName());

		transaction.setCustomAnimations(
				R.anim.dec_slide_in_from_right,
                R.anim.dec_slide_out_to_left,
				R.anim.dec_slide_in_from_left,
				R.anim.dec_slide_out_to_right );

		transaction.replace(R.id.content_frame, fragment);

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Sets currentPage before loading, so that back-key handling and next() work from the new
	 * page.
	 */
	@Override
	public void loadUserSetupPage(UserSetupFlowFragmentType type)
	{
        Log.d(TAG, "loading type + " + type);
        BaseSetupFlowFragment fragment = screenMap.get(type).getFragment();
        Log.d(TAG, "loading fragment + " + fragment);
		this.currentPage = type;
        loadUserSetupPage(fragment);

	}

	@Override
    public String getLoginEmail() {
        return email;
    }

	@Override
	public String getLoginHashedPassword() {
		return hashedPassword;
	}

	@Override
	public void setLoginEmailAndHashedPassword(String email, String hashedPassword) {
        this.email = email;
        this.hashedPassword = hashedPassword;
	}

    @Override
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @Override
    public String getPersonName() {
        return personName;
    }

    /**
     * For the back key, super is skipped and the current page's fragment decides through
     * onTopBackClicked. back() runs only when the map has no entry for currentPage. Other keys get
     * the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d(TAG, "clicked back");

			if (screenMap.get(currentPage) != null) {
				Log.d(TAG, "clicked back, pressing top button;");
				screenMap.get(currentPage).getFragment().onTopBackClicked();
			} else {
				Log.d(TAG, "simple going back in flow");
				back();
			}
			return false;
		}
		//otherwise do default behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		super.onStop();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Every exit reports RESULT_OK, including leaving from the first page and end(false). The
	 * result carries the add-new-link flag and the first-time-complete flag set to true.
	 */
	@Override
	public void finish()
	{
		Intent intent = new Intent();
		intent.putExtra(SETUP_NEW_LINK, isAddNewLink());
		intent.putExtra(COMPLETE_SETUP_FLOW_FIRST_TIME, true);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Asks the map for the page after currentPage. When the map returns null, the flow ends
	 * through end(true).
	 */
	@Override
	public void next() {
		UserSetupFlowFragmentType type = screenMap.nextPageType(currentPage);
		Log.d(TAG, "next");
		if (type != null) {

			Log.d(TAG, "next screen  for " + currentPage + " = " + type);

			currentPage = type;

			loadUserSetupPage(screenMap.get(currentPage).getFragment());
		} else {
			end(true);
		}
	}

	@Override
	public void back() {
		Log.d(TAG, "going back, current backstack" + getSupportFragmentManager().getBackStackEntryCount());
		// currentPage only steps back when the visible fragment is the map's own fragment instance
		// for it and the map names a page before it.
		if (screenMap.get(currentPage).getFragment() == getCurrentVisibleFragment() && screenMap.previousPageType(currentPage) != null) {
			UserSetupFlowFragmentType type = screenMap.previousPageType(currentPage);

			Log.d(TAG, "previous screen  for " + currentPage + " = " + type);

			currentPage = type;

		}
		// An empty back stack means the visible page is the one loaded without the back stack. In
		// that case the home screen is launched in a new task and the activity finishes; otherwise
		// popping reverses the last loadUserSetupPage(Fragment) transaction.
		if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
			Log.d(TAG, "last screen, exiting");
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			finish();
		} else {
			Log.d(TAG, "popping;");
			getSupportFragmentManager().popBackStack();
		}
	}


	/**
	 * success is not read, so both outcomes just finish.
	 */
	@Override
	public void end(boolean success) {
		finish();
	}

	/**
	 * Returns the fragment now in the content frame, which back() compares by identity against the
	 * map's instance for currentPage.
	 */
	private Fragment getCurrentVisibleFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Each entry is built with one fragment instance, made when this activity instance is created,
	 * plus two neighbouring page types that previousPageType and nextPageType answer from.
	 */
	private class UserSetupFlowMap extends SetupFlowFragmentMap<UserSetupFlowFragmentType> {

		public UserSetupFlowMap(){
			put(UserSetupStart              , new FragmentMapEntry(null,                        new UserSetupFlowFragmentStart()        , UserSetupEmail));
			put(UserSetupEmail              , new FragmentMapEntry(UserSetupStart,              new UserSetupFlowFragmentEmail()        , UserSetupEmail));
			put(UserSetupUserPassword       , new FragmentMapEntry(UserSetupEmail,              new UserSetupFlowFragmentUserPassword() , null));
            put(UserSetupPersonName         , new FragmentMapEntry(UserSetupEmail,              new UserSetupFlowFragmentPersonName()   , UserSetupUserCreate));
			put(UserSetupUserCreate         , new FragmentMapEntry(UserSetupPersonName,         new UserSetupFlowFragmentUserCreate()   , UserSetupUserAdded));
            put(UserSetupUserAdded          , new FragmentMapEntry(null,                        new UserSetupFlowFragmentUserAdded()    , null));

		}
	}

	/**
	 * Any child activity that returns RESULT_OK closes this flow too, which also sends finish()'s
	 * own result. Other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
		}
	}

	/**
	 * finish() reads this and puts it into the result under SETUP_NEW_LINK.
	 */
	public boolean isAddNewLink() {
		return addNewLink;
	}

	public void setAddNewLink(boolean addNewLink) {
		this.addNewLink = addNewLink;
	}
}
