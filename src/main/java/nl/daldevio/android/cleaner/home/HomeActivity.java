/*
 * Hosts the home screen and keeps it bound to the sync service while it is in front. On first
 * creation it adds a HomeFragment to the fragment container. On every resume it binds
 * CleanerSyncService with auto-create and clears the app's sync pause flag, and on pause it
 * unbinds again. replaceFragment puts new fragments into popupContainer on the back stack, and
 * onBackPressed pops that stack before falling back to the default behaviour.
 */
package nl.daldevio.android.cleaner.home;

import android.app.Service;
import android.content.ComponentName;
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
import nl.daldevio.android.cleaner.home.fragment.HomeFragment;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;

public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * The flag is set when onResume binds, so onPause unbinds even when the connection callback
     * has not come yet.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceConnected = true;
            Log.d(TAG, "connected to syncer service");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
            Log.d(TAG, "disconnected from syncer service");
        }
    };
    private boolean serviceConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "creating");
        setContentView(R.layout.activity_home);

        // A layout without this container gets no fragment added.
        if (findViewById(R.id.fragment_container) != null) {
            // On restore the fragment manager brings back the saved HomeFragment, so adding
            // another here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            HomeFragment homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeApp();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (serviceConnected) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // no consequential error
            }
        }
    }

    /**
     * Binding on each resume pairs with the unbind in onPause; BIND_AUTO_CREATE starts the service
     * if it is not already running.
     */
    private void resumeApp() {
        bindService(new Intent(this, CleanerSyncService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        serviceConnected = true;
        App.getInstance().setShouldPauseSync(false);
    }

    @Override
    public void onBackPressed() {
        try {
            // With an empty back stack the default behaviour runs and leaves the activity;
            // otherwise the last replaceFragment entry is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (IllegalStateException ise) {
            // ignored when the activity state is already saved
        }
    }

    /**
     * Replaces whatever is in popupContainer without animations and records the change on the back
     * stack, so Back restores the previous content.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.popupContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void replaceFragment(Fragment fragment, boolean fromBottom) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fromBottom) {
            // The order is enter, exit, pop enter, pop exit. With fromBottom the new fragment
            // rises from the bottom while the old one leaves to the left, and Back reverses this:
            // the old one returns from the left and the popped one drops to the bottom.
            transaction.setCustomAnimations(R.anim.dec_slide_in_from_bottom, R.anim.dec_slide_out_to_left,
                    R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_bottom);
        } else {
            transaction.setCustomAnimations(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left,
                    R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
        }

        transaction.replace(R.id.popupContainer, fragment);
        transaction.addToBackStack(null);

        // Committing after the activity state is saved throws IllegalStateException; catching it
        // drops the replacement instead of crashing.
        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            // ignored when the activity state is already saved
        }
    }
}
