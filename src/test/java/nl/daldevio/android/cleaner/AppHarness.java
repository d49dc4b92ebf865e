package nl.daldevio.android.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.ApplicationSettings;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import standin.cloud.StandInCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would in the tests and the start: the stand-in cloud, an account on it,
 * the app's stored settings, the activities the app starts, and the texts on the screen.
 */
public class AppHarness {

    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret123";
    public static final String CLEANER = "5E0123456789";

    public final StandInCloud cloud;

    /** The activities the harness started, so that close() can take them off the screen. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public AppHarness() throws IOException {
        // A sync task that an earlier test's home left running keeps AsyncTask's serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        cloud = new StandInCloud().start();
    }

    /** An account on the cloud with one linked cleaner named "Robo". */
    public StandInCloud.Appliance accountWithCleaner() {
        cloud.addAccount(EMAIL, Utils.getPasswordHash(PASSWORD), "Test User");
        return cloud.addAppliance(EMAIL, CLEANER, "Robo", "cleaner");
    }

    /** Stores the account (and the selected cleaner, when not null) on the phone, as a log-in does. */
    public static void storeAccount(String identifier) {
        ApplicationSettings settings = App.getInstance().getSettings();
        settings.setUsername(EMAIL);
        settings.setHashedPassword(Utils.getPasswordHash(PASSWORD));
        settings.setGatewayIdentifier(identifier);
        settings.storeSettings();
        App.getInstance().setGatewayConnection(new GatewayConnection(EMAIL, Utils.getPasswordHash(PASSWORD), identifier, null, null, null));
    }

    /** Runs the main looper until the condition holds or the time runs out; returns the condition. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call() || System.currentTimeMillis() > end) {
                    return condition.call();
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts and shows the activity the app asked to start last, or returns null when there is none. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Boots the app from MainActivity and follows the activities it starts until it settles: a
     * screen other than MainActivity that started nothing new for 1.5 s, or the time runs out.
     */
    public static Activity boot(Intent intent, long millis) {
        ActivityController<? extends Activity> main = Robolectric.buildActivity(nl.daldevio.android.cleaner.main.MainActivity.class, intent).setup();
        started.add(main);
        Activity current = main.get();
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200);
            Activity next = startNext();
            if (next != null) {
                current = next;
                quietSince = System.currentTimeMillis();
            } else if (!(current instanceof nl.daldevio.android.cleaner.main.MainActivity) && System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
        }
        return current;
    }

    /**
     * Pauses and stops every activity the harness started, as Android does when they leave the
     * screen (home then unbinds its sync service), and stops the stand-in cloud.
     */
    public void close() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed() && !controller.get().isFinishing()) {
                controller.pause().stop();
            }
        }
        started.clear();
        cloud.stop();
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePicture(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
