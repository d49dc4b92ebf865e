package nl.daldevio.android.cleaner.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.settings.main.SettingsMainActivity;
import nl.daldevio.android.cleaner.settings.main.sync.SettingsAsyncTask;
import nl.daldevio.android.cleaner.sync.CleanerAsyncTask;
import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the select and settings tests: a task of activities that starts,
 * pauses, resumes and finishes the activities the app asks for and hands their results back,
 * and moves the clock in small steps. The screens' spinners turn without end, so frames run only
 * as the clock moves.
 */
public class ScreenHost {

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode = -1;
        boolean resumed;
    }

    private final Deque<Entry> task = new ArrayDeque<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            requests.incrementAndGet();
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            requests.decrementAndGet();
        }
    };

    public ScreenHost() {
        ShadowChoreographer.setPaused(true);
        // The syncs keep their last results in static fields, which outlive a test here.
        SettingsAsyncTask.clearLastResponse();
        CleanerAsyncTask.clearLastResponse();
        for (RequestQueue queue : queues()) {
            queue.addRequestEventListener(counter);
        }
    }

    /** The app's request queues, which outlive a test here as well. */
    private static List<RequestQueue> queues() {
        return Arrays.asList(CloudConnection.getRequestQueue().getRequestQueue(), CloudConnection.getSecondaryRequestQueue().getRequestQueue());
    }

    /** Starts the app from its launcher activity and follows it until the condition holds. */
    public Activity boot(Callable<Boolean> until) {
        push(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        return run(until, 8000);
    }

    /**
     * Boots the app with the phone's stored account and cleaner to home (or, when the app is
     * already on its way there, follows it), until home's sync has read every cleaner's status.
     */
    public Activity home(AppHarness harness) {
        if (task.isEmpty()) {
            push(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        }
        return run(() -> top() instanceof HomeActivity && synced(harness.cloud.appliances.size()), 8000);
    }

    private static boolean synced(int cleaners) {
        Collection<CleanerModel> models = App.getInstance().getCleanerModels().values();
        for (CleanerModel model : models) {
            if (model == null || model.getCleanerStatus() == null) {
                return false;
            }
        }
        return models.size() == cleaners;
    }

    /** Goes home as home() does, taps Settings and waits for the list of cleaners. */
    public Activity settings(AppHarness harness) {
        home(harness);
        click(top().getString(R.string.settings));
        return run(shows(SettingsMainActivity.class, top().getString(R.string.label_add_cleaner)), 3000);
    }

    public Activity top() {
        return task.isEmpty() ? null : task.peek().controller.get();
    }

    /** Runs the app until the condition holds or the time is out; returns the activity on top. */
    public Activity run(Callable<Boolean> until, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                follow();
                Thread.sleep(10);
            } while (!until.call() && System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return top();
    }

    /** Whether the screen on top is of this type and shows this text. */
    public Callable<Boolean> shows(Class<? extends Activity> type, String text) {
        return () -> type.isInstance(top()) && texts().contains(text);
    }

    public List<String> texts() {
        return AppHarness.texts(top().getWindow().getDecorView());
    }

    /** Clicks the view that shows the text, or the nearest parent that takes clicks. */
    public void click(String text) {
        View view = find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(() -> true, 0);
    }

    /** The visible views of the type on the screen, in layout order. */
    public <T extends View> List<T> views(Class<T> type) {
        List<T> views = new ArrayList<>();
        collect(top().getWindow().getDecorView(), type, views);
        return views;
    }

    /** The texts of the rows whose radio button is checked. */
    public List<String> checked() {
        List<String> texts = new ArrayList<>();
        for (CompoundButton button : views(CompoundButton.class)) {
            if (button.isChecked()) {
                texts.addAll(AppHarness.texts((View) button.getParent()));
            }
        }
        return texts;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }

    /** Types the text into the screen's text field. */
    public void type(String text) {
        views(EditText.class).get(0).setText(text);
    }

    /** Recreates the activity on top from its saved state, as turning the phone does. */
    public void recreate() {
        Entry entry = task.peek();
        Bundle state = new Bundle();
        entry.controller.pause().stop().saveInstanceState(state).destroy();
        entry.controller = Robolectric.buildActivity(entry.controller.get().getClass(), entry.intent).setup(state);
        run(() -> true, 0);
    }

    /** Sends the app to the background, as the Home button does. */
    public void background() {
        Entry entry = task.peek();
        entry.controller.pause().stop().saveInstanceState(new Bundle());
        entry.resumed = false;
    }

    /** Brings the app back from the background. */
    public void foreground() {
        Entry entry = task.peek();
        entry.controller.restart().resume();
        entry.resumed = true;
        run(() -> true, 0);
    }

    public void back() {
        top().onBackPressed();
        run(() -> true, 0);
    }

    /** The dialog shown last, while it shows. */
    public static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    public void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        run(() -> true, 0);
    }

    /** Ends every activity and service still running. */
    public void stop() {
        clear();
        // A sync task stopped in the middle of a request still waits that request out, and the
        // next test's sync tasks would queue behind it on AsyncTask's serial executor. A request
        // that waits for a new token when the test ends would keep its queue's thread for good.
        CountDownLatch free = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(free::countDown);
        run(() -> free.getCount() == 0 && requests.get() == 0, 30000);
        for (RequestQueue queue : queues()) {
            queue.removeRequestEventListener(counter);
        }
    }

    private View find(String text) {
        for (TextView view : views(TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + texts());
    }

    private void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            int requestCode = -1;
            if (!task.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
                requestCode = forResult != null ? forResult.requestCode : -1;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                clear();
            } else if (!task.isEmpty()) {
                pause(task.peek());
            }
            push(next, requestCode);
            return;
        }
        if (!task.isEmpty() && top().isFinishing()) {
            Entry done = task.peek();
            pop();
            if (!task.isEmpty()) {
                Entry below = task.peek();
                below.controller.restart();
                if (done.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(done.controller.get());
                    shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.resume();
                below.resumed = true;
            }
        }
    }

    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Entry entry = new Entry();
            entry.intent = intent;
            entry.requestCode = requestCode;
            entry.controller = Robolectric.buildActivity(type, intent);
            task.push(entry);
            entry.controller.setup();
            entry.resumed = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pause(Entry entry) {
        if (!entry.resumed) {
            return;
        }
        entry.resumed = false;
        entry.controller.pause();
        entry.controller.stop();
    }

    private void clear() {
        while (!task.isEmpty()) {
            pop();
        }
    }

    private void pop() {
        Entry entry = task.pop();
        pause(entry);
        entry.controller.destroy();
    }
}
