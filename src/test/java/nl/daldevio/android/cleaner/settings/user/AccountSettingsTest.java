/*
 * Tests the account page of the settings through ScreenHost, starting every test from openAccount.
 * The first test renames the account, checks the length rule, then goes through the password reset
 * dialogs and logging out. The other two send a request and then recreate the screen or send the
 * app to the background before its effect shows, and check that the result still lands in the
 * cloud, the phone's settings and the page. setUp builds a fresh harness and host per test;
 * tearDown stops the host before the cloud.
 */
package nl.daldevio.android.cleaner.settings.user;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.settings.ScreenHost;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;

import static nl.daldevio.android.cleaner.AppHarness.CLEANER;
import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account's settings: e-mail and name, a new name, a password reset and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private AppHarness harness;
    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        host = new ScreenHost();
    }

    @After
    public void tearDown() {
        host.stop();
        harness.cloud.stop();
    }

    /**
     * Signs in with a cleaner, stores "Test User" as the phone's name, opens settings and taps the
     * e-mail row. The wait for "Log out" marks the account page as open, so every test can click
     * on it right away.
     */
    private void openAccount() {
        harness.accountWithCleaner();
        AppHarness.storeAccount(CLEANER);
        App.getInstance().getSettings().setName("Test User");
        host.settings(harness);
        host.click(EMAIL);
        host.run(() -> host.texts().contains("Log out"), 3000);
    }

    @Test
    public void theAccountIsShownRenamedResetAndLoggedOut() {
        openAccount();
        assertTrue(host.texts().containsAll(Arrays.asList(EMAIL, "Test User")));

        host.click("Test User");
        host.type("Jo");
        host.click("Save");
        // "Jo" has two characters, one under the minimum of three, so Save shows the error and the
        // page stays open for a new try.
        assertTrue(host.texts().contains("Enter at least 3 characters."));
        host.type("Joanne");
        host.click("Save");
        host.run(() -> host.texts().contains("Log out") && host.texts().contains("Joanne"), 5000);
        assertTrue(host.texts().contains("Joanne"));
        // The new name has to show in three places: on the page, in the cloud's account record
        // and, after reloadPreferences, in the phone's settings.
        assertEquals("Joanne", harness.cloud.accounts.get(EMAIL).name);
        App.getInstance().reloadPreferences();
        assertEquals("Joanne", App.getInstance().getSettings().getName());

        host.click("Change password");
        host.press(DialogAction.POSITIVE);
        // Waits until the latest dialog is the one titled Password reset. The confirmation pressed
        // just before is a dialog too, so a plain null check could pass on that one.
        host.run(() -> ScreenHost.dialog() != null && "Password reset".equals(ScreenHost.dialog().getTitleView().getText().toString()), 5000);
        assertEquals("Check your e-mail to set a new password.", ScreenHost.dialog().getContentView().getText().toString());
        host.press(DialogAction.POSITIVE);

        host.click("Log out");
        host.press(DialogAction.POSITIVE);
        // Logging out must end on the user set-up flow, with the gateway connection holding no
        // account.
        assertTrue(host.run(() -> host.top() instanceof UserSetupFlowActivity, 5000) instanceof UserSetupFlowActivity);
        assertFalse(App.getInstance().getGatewayConnection().haveAccount());
    }

    @Test
    public void answersThatComeAfterThePhoneTurnedAreTaken() {
        openAccount();

        // Each request is sent, then the phone turns before its answer comes.
        host.click("Change password");
        // The button is clicked straight on the dialog so the request is already sent when
        // recreate turns the screen; its answer has to come to the new screen, and the wait ends
        // once no dialog is left.
        ScreenHost.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        host.recreate();
        host.run(() -> ScreenHost.dialog() == null, 5000);
        assertTrue(host.texts().contains("Log out"));

        host.click("Test User");
        host.type("Joanne");
        // The keyboard's Done action on the first EditText sends the name in place of the Save
        // button, so that path is what runs across the recreate.
        host.views(EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.recreate();
        host.run(() -> ScreenHost.dialog() == null, 5000);
        assertEquals("Joanne", harness.cloud.accounts.get(EMAIL).name);
        assertEquals("Joanne", App.getInstance().getSettings().getName());
    }

    @Test
    public void aNameSavedAsTheAppGoesToTheBackgroundIsShownOnReturn() {
        openAccount();
        host.click("Test User");
        host.type("Joanne");
        host.click("Save");
        // The answer comes, and the app goes away before the page goes back a second later.
        host.run(() -> "Joanne".equals(App.getInstance().getSettings().getName()), 5000);
        // After this, the run with a condition that never holds lets 1.5 s pass while the app is
        // away, which covers the second before the page would go back.
        host.background();
        host.run(() -> false, 1500);

        host.foreground();
        host.run(() -> host.texts().contains("Log out"), 3000);
        assertTrue(host.texts().contains("Joanne"));
    }
}
