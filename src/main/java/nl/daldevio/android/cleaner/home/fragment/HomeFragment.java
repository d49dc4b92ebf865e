/*
 * Home screen fragment that shows the selected cleaner's active program and today's schedule,
 * holds a pager of chart pages, and sends its buttons to other screens. While resumed it listens
 * for sync and connection broadcasts. Each status broadcast reloads the main cleaner model from
 * App and refreshes the toolbar gradient and title, the program icon and text, and which buttons
 * are enabled. Button clicks are throttled to one per second; each one either swaps in a child
 * screen through HomeActivity or starts an activity. The shop button fetches a login URL over the
 * network behind a blocking progress dialog, then opens the URL in a browser or offers a retry
 * dialog.
 */
package nl.daldevio.android.cleaner.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.viewpagerindicator.CirclePageIndicator;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.control.manual.ManualControlFragment;
import nl.daldevio.android.cleaner.control.program.SetProgramFragment;
import nl.daldevio.android.cleaner.control.program.helper.base.IProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.base.ProgramHelpers;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.home.adapter.HomePageIndicatorAdapter;
import nl.daldevio.android.cleaner.schedule.ScheduleFragment;
import nl.daldevio.android.cleaner.schedule.ScheduleUtil;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.settings.main.SettingsMainActivity;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.StatusHelpers;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.shop.response.ShopLoginUrlResponse;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private final String TAG = HomeFragment.class.getSimpleName();

    private View rootView;

    /**
     * Time in milliseconds of the last click that onClick acted on; it starts at 0, so the first
     * click always passes the one-second check.
     */
    private long lastClick;
    /**
     * Starts as the cleaner stored in the app settings and is replaced by App's main cleaner model
     * on every status broadcast.
     */
    private CleanerModel cleaner;

    /**
     * Read from App in onResume and used for the toolbar title and the shop login request; it is
     * null until the first onResume.
     */
    private GatewayConnection gatewayConnection;

    private ImageView activeCleaningPatternIcon;
    private TextView homeActivePatternText;
    private TextView homeActiveScheduleText;

    private ViewPager mPager;
    private HomePageIndicatorAdapter mPagerAdapter;
    private CirclePageIndicator mPageIndicator;

    private View controlButton;
    private View programButton;
    private View scheduleButton;
    private View settingsButton;
    private View shopButton;
    /**
     * The one dialog this fragment keeps a handle to, either the shop progress dialog or a shop
     * error dialog; each new one is assigned after hideDialog dismisses the previous one, and
     * onPause dismisses it too.
     */
    private MaterialDialog shopOpenDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cleaner = App.getInstance().getSettings().getCleaner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        activeCleaningPatternIcon = rootView.findViewById(R.id.activeCleaningPatternIcons);
        homeActivePatternText = rootView.findViewById(R.id.homeActivePatternText);
        homeActiveScheduleText = rootView.findViewById(R.id.homeActiveScheduleText);

        mPager = rootView.findViewById(R.id.homeViewPager);
        // Uses the child fragment manager because the pager pages are nested inside this fragment.
        mPagerAdapter = new HomePageIndicatorAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPageIndicator = rootView.findViewById(R.id.homeViewPagerIndicator);
        mPageIndicator.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, not once per page change, so while the current item
                // is the chart page the charts are rebuilt and re-animated over 1000 ms again and
                // again.
                Fragment fragment = mPagerAdapter.getFragment(mPager.getCurrentItem());
                // Compares the exact class, so only a HomeFragmentChart instance itself matches,
                // not a subclass.
                if (fragment.getClass().equals(HomeFragmentChart.class))
                    ((HomeFragmentChart) fragment).animateCharts(1000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        rootView.findViewById(R.id.mainToolBarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cleaner picker with its rotated back button, stored-cleaner lookup and
                // radio buttons switched on; the request is started on the activity, so the result
                // goes to the activity's onActivityResult.
                Intent cleanerSelectIntent = new Intent(getActivity(), CleanerSelectActivity.class);
                cleanerSelectIntent.putExtra(CleanerSelectActivity.SHOULD_ROTATE_BACK_BUTTON, true);
                cleanerSelectIntent.putExtra(CleanerSelectActivity.TRY_TO_USE_CLEANERS_IN_STORAGE, true);
                cleanerSelectIntent.putExtra(CleanerSelectActivity.SHOULD_SHOW_RADIO_BUTTONS, true);
                getActivity().startActivityForResult(cleanerSelectIntent, CleanerSelectActivity.CLEANER_SELECT_REQUEST_START);
            }
        });

        controlButton = rootView.findViewById(R.id.manualControlButton);
        // Control, program and schedule start disabled and are enabled later by
        // updateEnabledStateButton and updateScheduleButton when broadcasts arrive; settings and
        // shop stay enabled from the start.
        controlButton.setEnabled(false);
        controlButton.setOnClickListener(this);

        programButton = rootView.findViewById(R.id.setPatternButton);
        programButton.setEnabled(false);
        programButton.setOnClickListener(this);

        scheduleButton = rootView.findViewById(R.id.scheduleButton);
        scheduleButton.setEnabled(false);
        scheduleButton.setOnClickListener(this);

        settingsButton = rootView.findViewById(R.id.homeSettingsButton);
        settingsButton.setOnClickListener(this);

        shopButton = rootView.findViewById(R.id.shopButton);
        shopButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so a connection that changed while the fragment was paused is
        // picked up here.
        gatewayConnection = App.getInstance().getGatewayConnection();
        setTitleToConnectionName();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CleanerSyncService.SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY);
        intentFilter.addAction(CleanerSyncService.SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY);
        intentFilter.addAction(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
        intentFilter.addAction(App.GATEWAY_CONNECTION_UPDATED_BROADCAST_KEY);
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        getActivity().registerReceiver(homeFragmentBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(homeFragmentBroadcastReceiver);
        // Dismisses any shop dialog so it does not stay on screen over the paused fragment.
        hideDialog();
    }

    private BroadcastReceiver homeFragmentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case CleanerSyncService.SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY:
                    // A schedule-only update refreshes just the schedule button and its text.
                    updateScheduleButton(App.getInstance().getCleanerSchedule());
                    break;

                case App.GATEWAY_CONNECTION_UPDATED_BROADCAST_KEY:
                    // There is no break, so after setting the title from the new connection this
                    // case continues into the status case and refreshes the whole screen as well.
                    setToolbarTitle(App.getInstance().getGatewayConnection().getName());

                case CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY:
                    cleaner = App.getInstance().getMainCleanerModel();

                    // Order matters for the schedule button: updateEnabledStateButton enables it
                    // from the status, then updateScheduleButton below sets it again from the
                    // schedule array, so a null or empty schedule leaves it disabled even when the
                    // status is known.
                    setToolbarGradientFromStatus(cleaner.getCleanerStatus());
                    updateActiveProgramButton(cleaner.getProgram());
                    updateEnabledStateButton(cleaner);

                    // Uses the gatewayConnection field read in onResume, not the connection
                    // fetched from App in the case above.
                    setTitleToConnectionName();
                    updateScheduleButton(App.getInstance().getCleanerSchedule());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks less than 1000 ms after the last handled one are dropped without updating
        // lastClick; for example, after a click handled at 5000 ms, a click at 5800 ms is ignored
        // and one at 6001 ms is handled.
        if (System.currentTimeMillis() - lastClick > 1000) {
            switch (v.getId()) {
                case R.id.scheduleButton:
                    // Each child screen gets this fragment's root view as its underlayer before
                    // HomeActivity swaps it in; the cast requires the host activity to be a
                    // HomeActivity.
                    ScheduleFragment scheduleFragment = new ScheduleFragment();
                    scheduleFragment.setUnderlayer(rootView);
                    ((HomeActivity) getActivity()).replaceFragment(scheduleFragment, true);
                    break;

                case R.id.manualControlButton:
                    ManualControlFragment manualControlFragment = new ManualControlFragment();
                    manualControlFragment.setUnderlayer(rootView);
                    ((HomeActivity) getActivity()).replaceFragment(manualControlFragment, true);
                    break;

                case R.id.setPatternButton:
                    SetProgramFragment setProgramFragment = new SetProgramFragment();
                    setProgramFragment.setUnderlayer(rootView);
                    ((HomeActivity) getActivity()).replaceFragment(setProgramFragment, true);
                    break;

                case R.id.homeActionButton:
                    Log.i(TAG, "Main button");
                    break;

                case R.id.homeDockButton:
                    Log.i(TAG, "Dock button");
                    break;

                case R.id.homeSettingsButton:
                    Log.i(TAG, "homeSettingsButton");
                    Intent settingsIntent = new Intent(getActivity(), SettingsMainActivity.class);
                    getActivity().startActivity(settingsIntent);
                    break;

                case R.id.shopButton:
                    openShop();
                    break;
                default:
                    Log.i(TAG, "Default");
                    break;


            }
            // Stamped after the action runs, so the time spent handling the click counts toward
            // the one-second window.
            lastClick = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes the title from the stored gatewayConnection on any result; the request and
        // result codes are only logged.
        setTitleToConnectionName();
        Log.d(TAG, "result" + resultCode);
    }


    private void hideDialog() {
        // Does nothing until a dialog has been created; the reference is kept after dismissing.
        if (shopOpenDialog != null)
            shopOpenDialog.dismiss();
    }

    private void openShop() {
        // The whole flow is skipped when the fragment is not attached, because the dialogs need a
        // context.
        if (getActivity() != null) {
            // Dismisses an earlier progress or error dialog first. This matters on retry, where
            // the error dialog's retry button calls back into this method.
            hideDialog();
            // An indeterminate, non-cancelable progress dialog that blocks the screen until one of
            // the two listeners below dismisses it.
            shopOpenDialog = new MaterialDialog.Builder(getContext())
                    .theme(Theme.DARK)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .content(R.string.loading)
                    .progress(true, 100)
                    .cancelable(false)
                    .show();
            // Both callbacks can arrive after the user has left the screen, so each checks
            // getActivity before touching the UI.
            EasyOnlineRequestHandler.getLoginUrl(gatewayConnection, "cleaner", "shop-cleaner-compatible", new Response.Listener<ShopLoginUrlResponse>() {
                @Override
                public void onResponse(ShopLoginUrlResponse response) {
                    hideDialog();
                    // Once the fragment is detached there is no activity to open the browser or
                    // show the error dialog.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Any exception here, such as no installed app able to handle the VIEW
                        // intent, is caught below and shows the browser-error dialog with a retry.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
                        }
                    } catch (Exception e) {
                        // Stored in shopOpenDialog so that onPause and the next openShop call can
                        // dismiss it.
                        shopOpenDialog = new MaterialDialog.Builder(getContext())
                                .theme(Theme.DARK)
                                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                                .content(R.string.open_shop_browser_error)
                                .negativeText(R.string.dialog_back)
                                .positiveText(R.string.dialog_retry)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Retry runs the whole flow again, including a fresh login
                                        // URL request.
                                        openShop();
                                    }
                                })
                                .show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the request fails, the progress dialog is always closed, but the error
                    // dialog with retry is shown only while the fragment is attached.
                    hideDialog();

                    if (getActivity() != null) {
                        shopOpenDialog = new MaterialDialog.Builder(getContext())
                                .theme(Theme.DARK)
                                .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                                .content(R.string.open_shop_url_error)
                                .negativeText(R.string.dialog_back)
                                .positiveText(R.string.dialog_retry)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        openShop();
                                    }
                                })
                                .show();

                    }
                }
            });
        }
    }

    public void updateEnabledStateButton(CleanerModel model) {
        // Each flag comes from the status helper for the current status: being able to move
        // enables manual control, and being able to change the pattern enables the program button.
        boolean canMove = StatusHelpers.get(model.getCleanerStatus()).canMove();
        controlButton.setEnabled(canMove);

        boolean canChangePattern = StatusHelpers.get(model.getCleanerStatus()).canChangePattern();
        Log.d(TAG, "setting program button " + canChangePattern);
        programButton.setEnabled(canChangePattern);

        // The schedule button needs only a known status here; updateScheduleButton can change it
        // again afterwards.
        canChangePattern = (!(model.getCleanerStatus() == CleanerStatusEnum.Unknown));
        Log.d(TAG, "setting program button " + canChangePattern);
        scheduleButton.setEnabled(canChangePattern);
    }

    public void updateActiveProgramButton(ProgramEnum program) {
        // The icon and the display name both come from the helper that ProgramHelpers returns for
        // this program.
        IProgramHelper helper = ProgramHelpers.get(program);
        int resId = helper.getIconResource();
        activeCleaningPatternIcon.setImageResource(resId);

        String patternName = helper.getPatternName(getContext());
        homeActivePatternText.setText(patternName);
    }

    private void setTitleToConnectionName() {
        // Leaves the current title unchanged when there is no connection yet or the connection
        // carries no gateway name.
        if (gatewayConnection != null && gatewayConnection.haveGatewayName()) {
            setToolbarTitle(gatewayConnection.getName());
        }
    }

    private void setToolbarTitle(String title) {
        // Looks up the toolbar on each call, so onCreateView must already have set rootView.
        View toolbar = rootView.findViewById(R.id.toolbar);
        Log.d(TAG, "setting title " + title);
        ToolbarHelper.setTitle(toolbar, title);
    }

    private void setToolbarGradientFromStatus(CleanerStatusEnum status) {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        View toolbar = rootView.findViewById(R.id.toolbar);
        Log.d(TAG, "setting gradient:" + status);
        toolbarHelper.setToolbarGradientFromStatus(toolbar,status);
    }

    private void updateScheduleButton(CleanerScheduleItem[] schedule) {
        // Enabled only for a non-null, non-empty schedule; the rest of the method reads this
        // enabled state back instead of recomputing it.
        scheduleButton.setEnabled(schedule != null && schedule.length > 0);

        if (scheduleButton.isEnabled()) {
            CleanerScheduleItem scheduleItem = ScheduleUtil.getScheduleItemForCurrentDay(schedule);

            // A day entry that exists but is inactive shows the same no-schedule text as a missing
            // one; a null or empty array instead takes the outer else branch and shows the loading
            // text.
            if (scheduleItem != null && scheduleItem.isActive()) {
                homeActiveScheduleText.setText(ScheduleUtil.getScheduleTime(scheduleItem));
            } else {
                homeActiveScheduleText.setText(R.string.no_schedule_set);
            }
        } else {
            homeActiveScheduleText.setText(R.string.loading);
        }
    }

}
