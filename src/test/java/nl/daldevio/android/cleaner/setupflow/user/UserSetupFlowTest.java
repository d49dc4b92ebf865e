/*
 * Walks the account set-up screens of the booted app under Robolectric, with an AppHarness whose
 * cloud decides which accounts exist. Each test first reaches a page through startAtEmailPage or
 * startAtPasswordPage. It then types into and clicks on the fragment currently in
 * R.id.content_frame, and uses idleUntil to wait for asynchronous work such as requests before
 * asserting. Started activities and shown dialogs are read back through Robolectric shadows. The
 * harness is created before each test and closed after it.
 */
package nl.daldevio.android.cleaner.setupflow.user;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentEmail;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentPersonName;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentStart;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserAdded;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserCreate;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserPassword;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.CloudConnection;
import standin.cloud.StandInCloud;

import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static nl.daldevio.android.cleaner.AppHarness.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account set-up flow from the boot: e-mail, log-in, forgot password, a new account, back. */
@RunWith(RobolectricTestRunner.class)
public class UserSetupFlowTest {

    /**
     * Created fresh in setUp and closed in tearDown; tests call accountWithCleaner or
     * cloud.addAccount on it to choose which account the e-mail page will find.
     */
    private AppHarness harness;
    /**
     * The MainActivity that boots first; createAnAccountAndTheBootGoesOn hands the flow's result
     * back to it and resumes it.
     */
    private ActivityController<MainActivity> main;
    /**
     * The flow activity that MainActivity started; page, view and most assertions read from it.
     */
    private UserSetupFlowActivity flow;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** Boots without an account into the flow and taps "Get started". */
    private void startAtEmailPage() {
        // ACTION_MAIN with setup() takes the activity through create, start and resume, as a
        // launcher start would.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // With no stored account, MainActivity is expected to start another activity; waiting
        // until one is queued keeps the test from racing the boot.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // Pausing main leaves it behind the flow, so that a later test can resume it once the
        // flow's result has been delivered.
        main.pause();
        // AppHarness.startNext builds the activity that MainActivity queued; the cast fails the
        // test if that activity is not the set-up flow.
        flow = (UserSetupFlowActivity) AppHarness.startNext();
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentEmail));
    }

    private void startAtPasswordPage() {
        startAtEmailPage();
        type(R.id.editTextSetupFlowEmail, EMAIL);
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentUserPassword));
    }

    /**
     * All waits share a 5 s limit and return false on timeout, so callers wrap the call in
     * assertTrue when the wait itself is the check.
     */
    private static boolean waitFor(Callable<Boolean> condition) {
        return AppHarness.idleUntil(condition, 5000);
    }

    /**
     * The current page is whichever fragment sits in R.id.content_frame, so the result changes as
     * the flow moves from page to page.
     */
    private Fragment page() {
        return flow.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Looks views up only inside the current page's view tree, so ids resolve against the page
     * that is showing now.
     */
    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /**
     * Sets the text on the inner input view of the HWEditText rather than on the wrapper; the cast
     * fails for any other kind of view.
     */
    private void type(int id, String text) {
        ((HWEditText) view(id)).getTextInputView().setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // A condition that is never true makes idleUntil simply run the loopers for 100 ms, which
        // gives the work posted by the click time to run.
        AppHarness.idleUntil(() -> false, 100);
    }

    /**
     * A view that is not visible reads as an empty string, so an error label that is hidden
     * compares unequal to any message.
     */
    private String text(int id) {
        return view(id).getVisibility() == View.VISIBLE ? ((TextView) view(id)).getText().toString() : "";
    }

    /**
     * Waits until the latest dialog is a showing MaterialDialog with a visible positive button; on
     * timeout it still returns the latest dialog, and the cast or a later assertion then fails.
     */
    private static MaterialDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String started() {
        // peekNextStartedActivity leaves the intent queued while waiting, and
        // getNextStartedActivity then removes it, so each call to started consumes one started
        // activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theEmailPageChecksTheAddressAndFindsTheAccount() {
        harness.accountWithCleaner();
        startAtEmailPage();
        type(R.id.editTextSetupFlowEmail, "not-an-email");
        // The click is not followed by idling, so the rejection, its animation and its error text
        // must all happen within the click itself.
        view(R.id.setupButton).performClick();
        // A non-null animation on the inner input shows that the field was animated to flag the
        // invalid address.
        assertNotNull(((HWEditText) view(R.id.editTextSetupFlowEmail)).getTextInputView().getAnimation());
        assertEquals(flow.getString(R.string.setup_user_email_invalid_error), text(R.id.errorTextSetupFlowTyping));
        type(R.id.editTextSetupFlowEmail, EMAIL);
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentUserPassword));
        // The password page names the e-mail typed on the page before it.
        assertEquals("Log in as " + EMAIL + ".", text(R.id.descriptionSetupFlowPassword));
    }

    @Test
    public void logInWithThePasswordOpensCleanerSelect() {
        harness.accountWithCleaner();
        startAtPasswordPage();
        type(R.id.setupPasswordText, "wrong");
        click(R.id.next);
        // A wrong password shows the invalid-password text in the page's error label and leaves
        // the flow on this page, so the right password can then be typed.
        assertTrue(waitFor(() -> text(R.id.errorTextSetupFlowTyping).equals(flow.getString(R.string.dialog_title_invalid_password))));
        type(R.id.setupPasswordText, PASSWORD);
        click(R.id.next);
        assertEquals(CleanerSelectActivity.class.getName(), started());
        // On success the settings store the e-mail and the value from Utils.getPasswordHash, never
        // the typed password itself.
        assertEquals(EMAIL, App.getInstance().getSettings().getUsername());
        assertEquals(Utils.getPasswordHash(PASSWORD), App.getInstance().getSettings().getHashedPassword());
    }

    @Test
    public void logInToAnAccountWithoutCleanersOpensCleanerSetUp() {
        // The account is added without any appliance, so logging in leads to CleanerSetupActivity
        // rather than CleanerSelectActivity.
        harness.cloud.addAccount(EMAIL, Utils.getPasswordHash(PASSWORD), "Test User");
        startAtPasswordPage();
        type(R.id.setupPasswordText, PASSWORD);
        click(R.id.next);
        assertEquals(CleanerSetupActivity.class.getName(), started());
    }

    @Test
    public void logInToAnAccountThatIsGoneShowsItsDialog() {
        harness.accountWithCleaner();
        startAtPasswordPage();
        // The accounts are cleared only after the e-mail step has found the account, so it is the
        // log-in request that finds none.
        harness.cloud.accounts.clear();
        type(R.id.setupPasswordText, PASSWORD);
        click(R.id.next);
        assertEquals(flow.getString(R.string.login_forgot_password_no_account_dialog_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void aLogInFailingAfterThePageIsRecreatedIsLeftAlone() {
        harness.accountWithCleaner();
        startAtPasswordPage();
        harness.cloud.accounts.clear();
        AtomicBoolean done = new AtomicBoolean();
        // A Volley request-event listener sets done when a request finishes, so the test can wait
        // for the log-in reply without depending on any page.
        CloudConnection.getRequestQueue().getRequestQueue().addRequestEventListener((request, event) -> done.set(event == RequestQueue.RequestEvent.REQUEST_FINISHED));
        type(R.id.setupPasswordText, PASSWORD);
        // The click is not followed by idling, so the request is still in flight when recreate
        // rebuilds the page; its failing reply then arrives for a page that is gone, and the wait
        // passes only if that happens without an exception.
        view(R.id.next).performClick();
        flow.recreate();
        assertTrue(waitFor(done::get));
    }

    @Test
    public void offlineTheLogInShowsTheConnectionDialog() {
        harness.accountWithCleaner();
        startAtPasswordPage();
        // Closing the harness and clearing the active network info together make the app see no
        // connection for the log-in.
        harness.close();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        type(R.id.setupPasswordText, PASSWORD);
        click(R.id.next);
        MaterialDialog dialog = dialog();
        assertEquals(flow.getString(R.string.dialog_internet_connection_error), dialog.getTitleView().getText().toString());
        // The negative button closes the dialog directly, so isShowing can be checked without
        // waiting.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryOrTellsThereIsNoAccount() {
        harness.accountWithCleaner();
        startAtPasswordPage();
        click(R.id.buttonSetupFlowPasswordForgot);
        assertEquals(flow.getString(R.string.setup_user_login_forgot_password_dialog_title), dialog().getTitleView().getText().toString());
        // dialog waits again and returns the latest showing dialog, which at this point is still
        // the recovery dialog; its positive button closes it before the second case.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With no accounts left, the same button leads to the no-account dialog instead.
        harness.cloud.accounts.clear();
        click(R.id.buttonSetupFlowPasswordForgot);
        assertEquals(flow.getString(R.string.login_forgot_password_no_account_dialog_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void createAnAccountAndTheBootGoesOn() {
        startAtEmailPage();
        // An address the cloud does not know leads to the create-account page rather than to the
        // password page.
        type(R.id.editTextSetupFlowEmail, "new@example.com");
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentUserCreate));
        assertEquals("No account yet for new@example.com", text(R.id.setupTitle));
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentPersonName));
        type(R.id.nameEditText, "Al");
        click(R.id.next);
        // "Al" has two characters, one short of the three the name page asks for, so the message
        // appears in the description label and the page stays.
        assertEquals("Enter at least 3 characters.", text(R.id.descriptionSetupFlowTyping));
        type(R.id.nameEditText, "Alice");
        // Ticking the check box is what makes account.newsletter true below.
        click(R.id.checkBoxSetupFlow);
        click(R.id.next);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentUserAdded));
        assertEquals("Welcome, Alice", text(R.id.setupTitle));
        StandInCloud.Account account = harness.cloud.accounts.get("new@example.com");
        assertEquals("Alice", account.name);
        assertTrue(account.newsletter);
        // The hash the app stored equals the one the cloud recorded for the new account, so the
        // app is now signed in as that account.
        assertEquals(account.hashedPassword, App.getInstance().getSettings().getHashedPassword());

        click(R.id.setupButton);
        // The last button finishes the flow with a result instead of starting another activity.
        assertTrue(flow.isFinishing());
        // Robolectric does not pass results between activities on its own, so the test gives
        // MainActivity the intent it started the flow with, together with the flow's result code
        // and result intent.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).peekNextStartedActivityForResult().intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        // Resuming main lets it act on that result and continue booting; because the new account
        // has no cleaner, it starts CleanerSetupActivity.
        main.resume();
        assertEquals(CleanerSetupActivity.class.getName(), started());
    }

    /**
     * Sends a whole back key press, down then up, through the activity, then idles briefly so the
     * fragment changes can run.
     */
    private void pressBack() {
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.idleUntil(() -> false, 100);
    }

    @Test
    public void theBackKeyStepsBackThroughThePagesAndLeaves() {
        startAtEmailPage();
        type(R.id.editTextSetupFlowEmail, "new@example.com");
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentUserCreate));
        click(R.id.setupButton);
        assertTrue(waitFor(() -> page() instanceof UserSetupFlowFragmentPersonName));
        // Each back press goes one page back: person name to create, create to e-mail, e-mail to
        // start; on the start page a back press finishes the activity.
        pressBack();
        assertTrue(page() instanceof UserSetupFlowFragmentUserCreate);
        pressBack();
        assertTrue(page() instanceof UserSetupFlowFragmentEmail);
        pressBack();
        assertTrue(page() instanceof UserSetupFlowFragmentStart);
        pressBack();
        assertTrue(flow.isFinishing());
    }
}
