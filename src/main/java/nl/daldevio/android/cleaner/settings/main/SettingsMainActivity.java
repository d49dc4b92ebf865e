/*
 * Hosts the settings fragments in fragment_container and keeps a binding to SettingsSyncService
 * while the activity is resumed. On first creation it installs SettingsMainFragment, passing the
 * app's gateway connection as an argument. Other fragments are placed on the back stack over it.
 * Back presses pop that stack and remove the visible fragment, and they finish the activity once
 * the stack is empty. finish plays the reverse of the slide animation used on entry.
 */
package nl.daldevio.android.cleaner.settings.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.BaseActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.settings.main.sync.SettingsSyncService;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;

public class SettingsMainActivity extends BaseActivity {
    private static final String TAG = SettingsMainActivity.class.getSimpleName();
    /**
     * serviceConnected follows the connection callbacks; serviceBound holds bindService's return
     * value, which decides whether onPause unbinds.
     */
    private boolean serviceConnected, serviceBound;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceConnected = true;
            Log.d(TAG, "connected to syncer service");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceConnected = false;
            Log.d(TAG, "disconnected from syncer service");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is made on every
        // resume and released on every pause, so it lasts only while the screen is in the
        // foreground.
        serviceBound = bindService(new Intent(this, SettingsSyncService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        App.getInstance().setShouldPauseSync(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds every binding onResume made, whether or not onServiceConnected has run yet or
        // the service has disconnected since. The catch covers a connection that is no longer
        // registered.
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // Very likely the service was not registered
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);

        // Layouts without the container get no initial fragment.
        if (findViewById(R.id.fragment_container) != null) {

            // After recreation the fragment manager restores the earlier fragments itself, and
            // adding another here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            SettingsMainFragment mainSettingsFragment = new SettingsMainFragment();
            GatewayConnection connection = App.getInstance().getGatewayConnection();
            Bundle arguments = new Bundle();
            arguments.putSerializable(BaseCleanerSettingsFragment.GATEWAY_CONNECTION_KEY, connection);
            mainSettingsFragment.setArguments(arguments);

            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Set animations for the fragment
            transaction.setCustomAnimations(R.anim.nothing, R.anim.dec_slide_out_to_left, R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
            // Replaced without addToBackStack, so the back stack count is 0 while the main
            // fragment shows, and back then finishes the activity.
            transaction.replace(R.id.fragment_container, mainSettingsFragment);

            // Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "back pressed, fragments " + fragmentCount);

        // Example: with the about screen open the count is 1, so it pops; on the main screen the
        // count is 0, so it finishes.
        if (fragmentCount <= 0) {
            // nothing to remove anymore, time to finish the activity
            finish();
        } else {
            // remove fragment from backstack
            getSupportFragmentManager().popBackStack();
            // popBackStack is queued rather than run at once, so this lookup still finds the
            // fragment that was shown when back was pressed.
            removeCurrentFragment();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish to set the exit animation, which mirrors the entry slide
        // set in onCreate.
        overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
    }

    /**
     * @return The fragment that is currently visible
     */
    private Fragment getCurrentVisibleFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Removes the visible fragment from the view
     */
    public void removeCurrentFragment() {
        // The transaction is committed even when the container is empty, in which case it changes
        // nothing.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment settings = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (settings != null) {
            transaction.remove(settings);
        }
        transaction.commit();
    }
}
