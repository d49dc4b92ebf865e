/*
 * Hosts one fragment chosen by the launching intent. The static helpers build an intent that
 * carries the fragment's class name under the key "fragment", plus any extra data. onCreate loads
 * that class through FragmentHelper, hands it the whole extras bundle as arguments and places it
 * in fragment_container. The back key finishes the activity when the back stack is empty;
 * otherwise it pops the stack and removes the fragment shown in the container. Entering and
 * finishing use mirrored slide animations.
 */
package nl.daldevio.android.cleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.ui.FragmentHelper;

/**
 * Deze activity is om alle andere activities met data te vullen.
 * Door een fragement te injecteren
 */
public class SlideContentActivity extends BaseActivity {
    public static final String CLEANER_GATEWAY_KEY = "gateway";
    private static final String TAG = "SlideContentActivity";

    private Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
        this.savedInstanceState = savedInstanceState;

        // The fragment is built only on a fresh start; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            // createFragment needs non-null extras that hold the "fragment" class name, so launch
            // through createIntent.
            Bundle args = getIntent().getExtras();
            Fragment fragment = createFragment(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.nothing,
                    R.anim.dec_slide_out_to_left,
                    R.anim.dec_slide_in_from_left,
                    R.anim.dec_slide_out_to_right
            );
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        Log.d(TAG, "back pressed, fragments " + backStackCount);
        // With zero back stack entries there is nothing to pop, so the activity closes through the
        // overridden finish and its slide-out animation.
        if (backStackCount <= 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            removeCurrentFragment();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing slide is the reverse of the opening one set in
        // onCreate.
        overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
    }

    private Fragment createFragment(Bundle args) {
        //Create the fragment
        Fragment fragment = FragmentHelper.loadSupportFragment(args.getString("fragment"));
        //Set the arguments
        fragment.setArguments(args);
        return fragment;
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle data){
        Intent i = new Intent(context, SlideContentActivity.class);
        i.putExtra("fragment", fragmentClass.getName());
        if (data != null){
            // The extras are merged after the class name, so a "fragment" key in data replaces it.
            // For example, data holding "fragment" = X makes the activity load X.
            i.putExtras(data);
        }
        return i;
    }

    public static void startActivity(Activity context, Class<? extends Fragment> fragmentClass, Bundle data){
        context.startActivity(createIntent(context, fragmentClass, data));
    }

    public static void startActivityForResult(Activity context, Class<? extends Fragment> fragmentClass, Bundle data, int requestCode){
        context.startActivityForResult(createIntent(context, fragmentClass, data),requestCode);
    }

    public static void startActivityForResult(Fragment context, Class<? extends Fragment> fragmentClass, Bundle data, int requestCode){
        context.startActivityForResult(createIntent(context.getContext(), fragmentClass, data),requestCode);
    }

    public static void startActivity(Fragment context, Class<? extends Fragment> fragmentClass, Bundle data, int requestCode){
        // Despite its name, this overload starts the activity for a result with requestCode, using
        // the fragment's activity as the context.
        context.startActivityForResult(createIntent(context.getActivity(), fragmentClass, data),requestCode);
    }


    public void removeCurrentFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // With an empty container, an empty transaction is still committed.
        if (fragment != null){
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.commit();
    }
}
