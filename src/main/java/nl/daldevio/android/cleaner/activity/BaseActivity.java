package nl.daldevio.android.cleaner.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. It knows whether it is in the foreground, so delayed work can
 * skip an activity that has left the screen, and it can lay a fragment over its content.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * True from onResume until onPause.
     */
    private boolean running;

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Adds the fragment on top of the activity's content. The transaction goes on the back stack,
     * so back removes the fragment again.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }
}
