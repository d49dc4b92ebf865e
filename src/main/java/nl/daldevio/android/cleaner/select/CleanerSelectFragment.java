/*
 * Lists the account's cleaners, lets the user pick one or set up a new one, and makes the pick the
 * app's active gateway. On every resume the list comes from the models stored in App when the host
 * allows it; otherwise it comes from an online devices request sent after 400 ms, whose answer
 * GatewaysHandler turns into adapter contents or a retry dialog. A tap in the list and a
 * successful setup result both end in saveNewGateway, which rewrites settings and connection,
 * flags the host as having a pick, finishes it and restarts MainActivity. The host's flags are
 * copied at attach time, before onCreateView and onResume read them.
 */
package nl.daldevio.android.cleaner.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.fragment.OverlayFragment;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.select.adapter.CleanerSelectAdapter;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.util.ViewAnimationHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;

public class CleanerSelectFragment extends OverlayFragment {

    private static final String TAG = "CleanerSelectFragment";

    private RecyclerView linkList;
    private CleanerSelectAdapter adapter;
    /**
     * Null until loaded; updateView keeps the loader visible for as long as it is null.
     */
    private AuthGatewayModel[] devices;
    private View loaderView;
    private ImageView loadingSpinner;
    private View view;
    /**
     * Refreshed on every resume; saveNewGateway takes the username and hashed password for the new
     * connection from it.
     */
    private GatewayConnection gatewayConnection;
    private String emailAddress;
    /**
     * Filled by getEmailAndPassword and passed to the devices request.
     */
    private String hashedPassword;
    /**
     * One instance serves as both the success listener and the error listener of every request.
     */
    private GatewaysHandler gatewaysResponseHandler = new GatewaysHandler();
    private MaterialDialog errorDialog;
    private boolean rotateBackButton;
    private boolean tryToUseCleanersInStorage;
    private boolean shouldShowRadioButtons;

    /**
     * With the support library this overload calls the Activity overload below, so the same three
     * flags are copied twice with the same values; a host of another type leaves them all false.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CleanerSelectActivity) {
            CleanerSelectActivity activity = (CleanerSelectActivity) context;
            rotateBackButton = activity.shouldRotateBackButton();
            tryToUseCleanersInStorage = activity.tryToUseCleanersInStorage();
            shouldShowRadioButtons = activity.shouldShowRadioButtons();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CleanerSelectActivity) {
            CleanerSelectActivity cleanerActivity = (CleanerSelectActivity) activity;
            rotateBackButton = cleanerActivity.shouldRotateBackButton();
            tryToUseCleanersInStorage = cleanerActivity.tryToUseCleanersInStorage();
            shouldShowRadioButtons = cleanerActivity.shouldShowRadioButtons();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cleaner_select, container, false);

        linkList = (RecyclerView) view.findViewById(R.id.linkList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linkList.setLayoutManager(layoutManager);

        // devices may still be null at this point, and updateView fills the list later. The
        // current gateway identifier, which may be null, tells the adapter which row to mark.
        adapter = new CleanerSelectAdapter(getActivity(), devices, getCurrentSelectedCleaner(), shouldShowRadioButtons, new CleanerSelectAdapter.OnCleanerSelected() {
            @Override
            public void onCleanerSelected(AuthGatewayModel cleaner) {
                // The chosen row is marked before saveNewGateway finishes the activity and
                // restarts MainActivity.
                if (cleaner != null) {
                    adapter.setCurrentSelectedCleaner(cleaner.getIdentifier());
                    adapter.notifyDataSetChanged();
                    saveNewGateway(cleaner);
                }

            }
        }, new CleanerSelectAdapter.OnNewCleanerSelected() {
            @Override
            public void onNewCleanerSelected() {
                Log.d(TAG, "click");
                FragmentActivity activity = getActivity();
                Intent addNewCleanerIntent = new Intent(activity, CleanerSetupActivity.class);
                addNewCleanerIntent.putExtra(CleanerSetupActivity.SETUP_CLEANER_SLIDE_INITIAL_FROM_BOTTOM, true);
                // SETUP_SECONDARY_CLEANER_REQUEST is matched in onActivityResult.
                startActivityForResult(addNewCleanerIntent, CleanerSetupActivity.SETUP_SECONDARY_CLEANER_REQUEST);
            }
        });

        linkList.setAdapter(adapter);

        loaderView = view.findViewById(R.id.loaderContainer);
        loadingSpinner = (ImageView) view.findViewById(R.id.loader);

        // Turns the loader image once per second around its own centre, at constant speed, with no
        // end.
        RotateAnimation spinnerAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinnerAnimation.setInterpolator(new LinearInterpolator());
        spinnerAnimation.setDuration(1000);
        spinnerAnimation.setRepeatCount(Animation.INFINITE);

        loadingSpinner.startAnimation(spinnerAnimation);

        View backButton = view.findViewById(R.id.backButton);
        if(rotateBackButton) {
            // Turned a quarter turn when the host was started with the rotate-back-button extra.
            backButton.setRotation(90);
        }
        // This runs on every touch event (down, move and up alike) and consumes it; back is
        // performed once, on the up event.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    getActivity().onBackPressed();
                    Log.d(TAG, "back pressed");
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Reads the credentials from the current connection; with no connection the fields keep their
     * earlier values. Returns true only when both are non-empty, so an empty username, for
     * example, sends no request and the loader stays on screen.
     */
    private boolean getEmailAndPassword() {
        final GatewayConnection connection = App.getInstance().getGatewayConnection();
        if (connection != null) {
            emailAddress = connection.getUsername();
            hashedPassword = connection.getHashedPassword();
        }

        return emailAddress != null && emailAddress.length() > 0 && hashedPassword != null && hashedPassword.length() > 0;
    }

    /**
     * Returns null when there is no connection, in which case the adapter gets no identifier to
     * mark.
     */
    private String getCurrentSelectedCleaner() {
        String gatewayIdentifier = null;

        final GatewayConnection connection = App.getInstance().getGatewayConnection();
        if (connection != null) {
            gatewayIdentifier = connection.getIdentifier();
        }
        return gatewayIdentifier;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "request code = " + requestCode + " result from setup, result ok " + resultCode + "data = " + data);

        // Only the setup request is handled, and only RESULT_OK: with data, the returned model
        // becomes the active gateway; without data, the host is finished with RESULT_OK.
        switch (requestCode) {
            case CleanerSetupActivity.SETUP_SECONDARY_CLEANER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Results arrive before onResume, so a recreated fragment can still hold a
                        // null connection here, and saveNewGateway needs one.
                        if (gatewayConnection == null) {
                            gatewayConnection = App.getInstance().getGatewayConnection();
                        }
                        // The setup activity returns the new cleaner as a serializable
                        // AuthGatewayModel.
                        AuthGatewayModel gatewayModel = (AuthGatewayModel) data.getSerializableExtra(CleanerSetupActivity.SETUP_CLEANER_RESULT);
                        saveNewGateway(gatewayModel);
                        Log.d(TAG, "result from setup, result ok " + gatewayModel);
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        gatewayConnection = App.getInstance().getGatewayConnection();
        // Stored models are used only when they are present and the host allows them. Otherwise a
        // request is sent after 400 ms, and only if both credentials are present.
        if (App.getInstance().getAuthGatewayModels() != null && tryToUseCleanersInStorage) {
            devices = App.getInstance().getAuthGatewayModels();
        } else {
            if (getEmailAndPassword()) {
                requestGateways(400);
            }
        }

        // Runs before any request answers: with devices still null it fades the loader in, and
        // GatewaysHandler calls it again once data arrives.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The retry dialog is closed when the fragment pauses; the next error builds a new one.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    public boolean isTryToUseCleanersInStorage() {
        return tryToUseCleanersInStorage;
    }

    /**
     * Changes only this fragment's copy, not the host's flag; onResume reads the value on the next
     * resume.
     */
    public void setTryToUseCleanersInStorage(boolean tryToUseCleanersInStorage) {
        this.tryToUseCleanersInStorage = tryToUseCleanersInStorage;
    }

    /**
     * The delay is in milliseconds. Both checks repeat when the runnable runs, since the fragment
     * may have detached meanwhile. The same GatewaysHandler receives success and error.
     */
    private void requestGateways(int easyOnlineStartupDelay) {
        if (getActivity() != null && App.getInstance() != null) {
            Runnable delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && App.getInstance() != null) {
                        EasyOnlineRequestHandler.requestDevices(emailAddress, hashedPassword, gatewaysResponseHandler, gatewaysResponseHandler);
                    }
                }
            };
            // The runnable is posted to the main looper, so the request starts from the main
            // thread after the given delay.
            final Handler delayedStartHandler = new Handler(Looper.getMainLooper());
            delayedStartHandler.postDelayed(delayedRunnable, easyOnlineStartupDelay);
        }
    }

    /**
     * When devices exist, fills the adapter and fades the loader out over 300 ms; otherwise fades
     * the loader in. The adapter must already exist, which holds once onCreateView has run.
     */
    private void updateView() {
        if (devices != null) {
            adapter.setCleaners(devices);
            adapter.notifyDataSetChanged();
            ViewAnimationHelper.fadeOutView(loaderView, 300);
        } else {
            ViewAnimationHelper.fadeInView(loaderView, 300);
        }
    }

    private class GatewaysHandler implements Response.Listener<EasyOnlineDevicesResponse>, Response.ErrorListener {

        @Override
        public void onResponse(EasyOnlineDevicesResponse response) {

            // An empty cleaner list leaves devices as it was, so the loader stays visible and no
            // error is shown.
            if (response.getDevices(AuthGatewayTypeEnum.Cleaner).length > 0) {
                devices = response.getDevices(AuthGatewayTypeEnum.Cleaner);
                updateView();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog builder needs the host activity, so an error that arrives after detaching
            // is ignored.
            if (getActivity() != null) {
                showLoadError();
            }
        }
    }

    /**
     * Stores the identifier, name and endpoint in settings, then builds a new connection from them
     * and the current credentials. The selected flag must be set before finish() so the host skips
     * its logout and plays the upward exit. finish only schedules destruction, so getActivity
     * still returns the host for the restart, and the host must be a CleanerSelectActivity for the
     * cast to succeed.
     */
    private void saveNewGateway(AuthGatewayModel gatewayModel) {
        App.getInstance().getSettings().setGatewayIdentifier(gatewayModel.getIdentifier());
        App.getInstance().getSettings().setGatewayName(gatewayModel.getName());
        App.getInstance().getSettings().setEndPoint(gatewayModel.getEndpoint());

        GatewayConnection newConnection = new GatewayConnection(gatewayConnection.getUsername(), gatewayConnection.getHashedPassword(), gatewayModel.getIdentifier(), gatewayModel.getName(), gatewayModel.getEndpoint(), null);
        App.getInstance().setGatewayConnection(newConnection);
        ((CleanerSelectActivity)getActivity()).setSelectedCleaner(true);
        getActivity().finish();
        MainActivity.restartToMainActivity(getActivity());
    }

    /**
     * Retry sends the request again with no delay, while back finishes the host, which then
     * applies its logout rule. The dialog is kept in errorDialog so onPause can dismiss it.
     */
    private void showLoadError() {
        errorDialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.DARK)
                .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                .content("failed to get cleaners")
                .positiveText(R.string.dialog_retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestGateways(0);
                    }
                })
                .negativeText(R.string.dialog_back).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }
}
