/*
 * Base activity for a setup flow that swaps screen fragments into the content_frame container with
 * directional slide animations, requests coarse location permission and shows dark-themed dialogs.
 * Subclasses call loadFragment to move between screens and the show methods to open dialogs. Each
 * show method stores its dialog in a field, so dismissAllDialogs, run from onPause, can close
 * whatever is still open. The permission path goes from checkLocationPermission to
 * onRequestPermissionsResult, which either reports a refusal or, when access is granted, uses
 * wifiHelper to check that location services are on. wifiHelper is created in onCreate, so none of
 * this can run before that call.
 */
package nl.daldevio.android.cleaner.setupflow.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.OverlayActivity;
import nl.daldevio.android.cleaner.util.wifi.WifiHelper;

public class BaseSetupConnectActivity extends OverlayActivity {

    //
    // Constants
    //
    private static final String TAG = BaseSetupConnectActivity.class.getCanonicalName();
    // request code used when requesting the location permission
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Status codes returned by getPermissionStatus and checked by the PermissionStatus annotation;
     * getPermissionStatus itself only produces the first three.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;
    public static final int LOCATION_DISABLED = 3;

    //
    // Fields
    //
    private MaterialDialog loadingDialog;
    /**
     * Each dialog field holds only the most recent dialog of its kind and stays null until the
     * matching show method runs, which is why dismissal checks each field for null.
     */
    private MaterialDialog messageDialog;
    private MaterialDialog errorDialog;
    private MaterialDialog warningDialog;
    /**
     * Created in onCreate and shared with subclasses; it is null before that call.
     */
    protected WifiHelper wifiHelper;

    //
    // Activity methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the activity enters with the same right-to-left
        // slide that loadFragment uses for forward moves.
        overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);

        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wifiHelper = new WifiHelper(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dialog so none stays attached once the activity leaves the foreground.
        dismissAllDialogs();
    }

    //
    // Getters & setters
    //
    public Fragment getActiveSetupFragment() {
        // Returns null when nothing has been placed in content_frame yet.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    //
    // Public Methods
    //
    public void loadFragment(Fragment fragment, boolean previous, boolean noAnim) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        // Compares by identity, so passing the fragment already shown does nothing, while a new
        // instance of the same class still replaces it.
        if (fragmentManager.findFragmentById(R.id.content_frame) != fragment) {
            fragmentTransaction = fragmentManager.beginTransaction();

            if (previous) {
                // The entry is named after the fragment class, so a later pop by name can find it.
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
            }

            if (!noAnim) {
                if (previous) {
                    Log.d(TAG, "loading from left to right");
                    // For a backward move the new screen enters from the left and the old one
                    // leaves to the right; the last two animations play in reverse when this back
                    // stack entry is popped.
                    fragmentTransaction.setCustomAnimations(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right, R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
                } else {
                    Log.d(TAG, "loading from right to left");
                    fragmentTransaction.setCustomAnimations(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left, R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
                }
            }
            // replace removes every fragment in content_frame before adding the new one.
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // Commits even after the activity state has been saved, so a transition started late
            // does not throw, although the change can be lost if that saved state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    //
    // Permissions
    //
    public void checkLocationPermission() {
        Log.d(TAG, "checking location");
        /*
         * Request permission from the user for SDK 23+.
         * The onRequestPermissionsResult will be given the unique identifier MY_PERMISSIONS_REQUEST_LOCATION
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M no request is made, because there permissions are granted at install
            // time; the answer arrives in onRequestPermissionsResult with request code 99.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    protected boolean havePermissionStatus() {
        // Works because GRANTED and PackageManager.PERMISSION_GRANTED are both 0.
        if (getPermissionStatus(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "We have the location permission");
            return true;
        } else {
            Log.e(TAG, "We lack the location permission");
            return false;
        }
    }

    public static @PermissionStatus int getPermissionStatus(Activity activity, String androidPermissionName) {
        // When the permission is missing, the rationale flag tells the two cases apart: false
        // means never asked or blocked with "don't ask again", giving BLOCKED_OR_NEVER_ASKED (2),
        // and true means refused before, giving DENIED (1).
        if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)){
                return BLOCKED_OR_NEVER_ASKED;
            }
            return DENIED;
        }
        return GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "check : " + requestCode + permissions + grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // grantResults can be empty when the request is interrupted, and that case counts
                // as a denial; only the first result is read because only one permission is
                // requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (!wifiHelper.isLocationEnabled(this)) {
                        // Being granted the permission is not enough if location services are off,
                        // so the user is offered a way to the location settings.
                        showLocationNotEnabledDialog();
                    }
                    Log.d(TAG, "allowed");
                } else {
                    showNoPermissionDialog();
                    Log.d(TAG, "denied");
                    // permission denied
                }
        }
    }

    public void showNoPermissionDialog() {
        // Stored in errorDialog so dismissAllDialogs can close it.
        errorDialog = new MaterialDialog.Builder(BaseSetupConnectActivity.this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .content(R.string.setup_cleaner_location_permission_denied)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    public void showLocationNotEnabledDialog() {
        errorDialog = new MaterialDialog.Builder(BaseSetupConnectActivity.this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .content(R.string.setup_cleaner_location_disabled)
                .onPositive((dialog, which) -> {
                    // Opens the system location settings screen; the result is not checked when
                    // the user comes back.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .positiveText(R.string.settings)
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    protected void dismissAllDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showMessageDialog(String title, String msg, String okText, String cancelText, MaterialDialog.SingleButtonCallback okCallback, MaterialDialog.SingleButtonCallback cancelCallback) {
        // cancelable(false) means only the two buttons can close the dialog, apart from
        // dismissAllDialogs.
        messageDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .title(title)
                .content(msg)
                .positiveText(okText)
                .negativeText(cancelText)
                .onPositive(okCallback)
                .onNegative(cancelCallback)
                .cancelable(false)
                .show();
    }

    public void showLoadingProgress(String title, String msg) {
        // progress(true, 0) shows an indeterminate spinner; since it cannot be cancelled by the
        // user, callers must close it with dismissLoadingDialog or dismissAllDialogs.
        loadingDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                .title(title)
                .content(msg)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    //
    // Annotations
    //
    @IntDef({GRANTED, DENIED, BLOCKED_OR_NEVER_ASKED, LOCATION_DISABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionStatus {

    }
}
