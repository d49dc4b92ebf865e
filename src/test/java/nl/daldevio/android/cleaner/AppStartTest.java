/*
 * Boots the app under Robolectric from a MAIN intent through AppHarness and checks which screen
 * the boot ends on: once with no stored account, and once with an account whose cleaner is linked
 * in the cloud and stored on the phone. A further test checks that every layout file in the
 * resource folder inflates under the app theme. A fresh AppHarness is made before each test and
 * closed after it.
 */
package nl.daldevio.android.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    @Test
    public void withoutAccountTheBootOpensTheAccountSetUp() {
        Activity screen = AppHarness.boot(new Intent(Intent.ACTION_MAIN), 30000);
        assertTrue(screen instanceof UserSetupFlowActivity);
        assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.setup_user_get_started_button)));
    }

    @Test
    public void withAStoredAccountAndLinkedCleanerTheBootReachesHome() {
        // Home needs two set-up steps: the cloud gets the account with its linked cleaner, then
        // the phone stores that account with CLEANER as its selected cleaner.
        harness.accountWithCleaner();
        AppHarness.storeAccount(AppHarness.CLEANER);
        Activity screen = AppHarness.boot(new Intent(Intent.ACTION_MAIN), 30000);
        assertTrue(screen instanceof HomeActivity);
        // Robo is the toolbar title that HomeTest also expects for this cleaner; texts walks the
        // whole decor view.
        assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).contains("Robo"));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The folder path is relative to the working directory, so the test has to run from the
        // module folder.
        String[] layouts = new File("src/main/res/layout").list();
        for (String layout : layouts) {
            String name = layout.replace(".xml", "");
            // Each file name without .xml is looked up as a static field of R.layout; a file with
            // no matching field throws NoSuchFieldException.
            int id = (int) R.layout.class.getField(name).get(null);
            // A parent with attachToRoot false lets layout params resolve without adding the view;
            // the layout name is the failure message.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
        // The count pins the number of layout files, so adding or removing one means changing 43.
        assertEquals(43, layouts.length);
    }
}
