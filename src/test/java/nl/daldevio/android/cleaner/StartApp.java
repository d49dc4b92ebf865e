package nl.daldevio.android.cleaner;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): starts the stand-in cloud, launches the app from App and MainActivity
 * in Robolectric, lets it boot, prints the texts of the screen it reached and saves a picture of
 * it as target/start.png. With -Dstart.account=true, the cloud holds an account with a linked
 * cleaner that the phone has stored, so the boot goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        if (Boolean.getBoolean("start.account")) {
            harness.accountWithCleaner();
            AppHarness.storeAccount(AppHarness.CLEANER);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Activity screen = AppHarness.boot(intent, 30000);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : AppHarness.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File picture = new File("target/start.png");
        AppHarness.savePicture(screen, picture.getPath());
        System.out.println("Picture: " + picture.getAbsolutePath());
        harness.close();
    }
}
