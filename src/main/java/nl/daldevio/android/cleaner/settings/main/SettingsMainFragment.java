/*
 * Main settings screen: the user's name and email, the list of cleaners, and entries for the
 * account and about screens. Names and email come from the app's settings. The cleaner list is fed
 * from the app's CleanerModelMapStorage through CleanerSettingStatusAdapter. While resumed, a
 * receiver listens for SettingsSyncService's status broadcast, reloads the storage and calls
 * updateView to redraw. Choosing a cleaner opens its overview in SlideContentActivity, while the
 * new-cleaner entry starts the setup activity. About replaces this fragment in the activity's
 * container and is added to the back stack, so back returns here.
 */
package nl.daldevio.android.cleaner.settings.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.SlideContentActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.cleaner.select.adapter.CleanerSelectAdapter;
import nl.daldevio.android.cleaner.settings.about.SettingsAboutFragment;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.settings.cleaner.overview.SettingsCleanerOverviewFragment;
import nl.daldevio.android.cleaner.settings.main.adapter.CleanerSettingStatusAdapter;
import nl.daldevio.android.cleaner.settings.main.sync.SettingsSyncService;
import nl.daldevio.android.cleaner.settings.user.SettingsFragmentUser;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.response.EasyOnlineAccountInformationResponse;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

public class SettingsMainFragment extends BaseCleanerSettingsFragment implements View.OnClickListener {
    private final String TAG = SettingsMainFragment.class.getSimpleName();

    private Toolbar toolbar;
    private TextView personNameView, emailView, aboutSettings;

    private CleanerSettingStatusAdapter vacuumCleanerListAdapter;
    /**
     * Taken from the app on view creation and again on each sync broadcast. updateView hands it to
     * the adapter.
     */
    private CleanerModelMapStorage storage;

    private BroadcastReceiver settingsMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only the sync status action is handled; this is also the only action the
                // receiver is registered for.
                case SettingsSyncService.SYNC_STATUS_BROADCAST_KEY:
                    storage = App.getInstance().getCleanerModels();
                    updateView();
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        disableTouchEvents(view);

        RecyclerView cleanerList = (RecyclerView) view.findViewById(R.id.cleanerList);
        // The adapter starts with an empty storage, so the list is empty until updateView supplies
        // the app's storage.
        vacuumCleanerListAdapter = new CleanerSettingStatusAdapter(getContext(), new CleanerModelMapStorage(), null, new CleanerSettingStatusAdapter.OnCleanerSelected() {
            @Override
            public void onCleanerSelected(GatewayConnection cleaner) {
                Log.d(TAG, "selected " + cleaner);
                Bundle arguments = new Bundle();
                // With a null cleaner the arguments stay empty, and the overview opens without a
                // gateway model.
                if (cleaner != null) {
                    AuthGatewayModel authGatewayModel = new AuthGatewayModel();
                    authGatewayModel.setName(cleaner.getName());
                    authGatewayModel.setType(AuthGatewayTypeEnum.Cleaner);
                    authGatewayModel.setEndpoint(cleaner.getEndpoint());
                    authGatewayModel.setIdentifier(cleaner.getIdentifier());
                    arguments.putSerializable(CLEANER_AUTHGATEWAY_KEY, authGatewayModel);
                }
                // Request code 0; no result handling is defined in this fragment.
                SlideContentActivity.startActivityForResult(getActivity(), SettingsCleanerOverviewFragment.class, arguments, 0);
            }
        }, new CleanerSelectAdapter.OnNewCleanerSelected() {
            @Override
            public void onNewCleanerSelected() {
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, CleanerSetupActivity.class);
                startActivity(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cleanerList.setLayoutManager(layoutManager);
        cleanerList.setAdapter(vacuumCleanerListAdapter);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.settingsUserAccountButton);
        button.setOnClickListener(this);

        aboutSettings = (TextView) view.findViewById(R.id.settingsAbout);
        aboutSettings.setOnClickListener(this);

        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // directly load user name from local storage
        personNameView.setText(App.getInstance().getSettings().getName());

        // update list
        storage = App.getInstance().getCleanerModels();
        GatewayConnection selectedGateway = App.getInstance().getGatewayConnection();
        // Marks the app's current cleaner in the list by its identifier.
        vacuumCleanerListAdapter.setCurrentSelectedCleaner(selectedGateway.getIdentifier());
        // With no stored models, the list stays empty until a sync broadcast brings them.
        if (storage != null) {
            updateView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup syncer receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(SettingsSyncService.SYNC_STATUS_BROADCAST_KEY);
        // Paired with unregisterReceiver in onPause: broadcasts sent while paused are not
        // received. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(settingsMainReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(settingsMainReceiver);
    }


    @Override
    public void updateView() {
        // The name is read again on each update because it can change between syncs.
        personNameView.setText(App.getInstance().getSettings().getName());
        vacuumCleanerListAdapter.setStorage(storage);
        // The adapter redraws all rows; no finer change events are sent.
        vacuumCleanerListAdapter.notifyDataSetChanged();
    }

    private void getDevicesInfo(GatewayConnection connection) {

    }

    private void initViews(View view) {
        personNameView = (TextView) view.findViewById(R.id.settingsUsername);
        // The hint shows whenever the stored name is empty.
        personNameView.setHint(R.string.user_settings_missing_name);

        emailView = (TextView) view.findViewById(R.id.settingsEmailAddress);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ToolbarHelper.setTitle(toolbar, R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_back_chevron);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        String mail = "";
        String personName = "";
        // If reading the settings throws, the error is logged and both fields keep their empty
        // strings.
        try {
            mail = App.getInstance().getSettings().getUsername();
            personName = App.getInstance().getSettings().getName();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        emailView.setText(mail);

        personNameView.setText(personName);
    }

    @Override
    public void onClick(View view) {
        // Only the about and account views are registered with this listener; any other ID is just
        // logged.
        switch (view.getId()) {
            case R.id.settingsAbout:
                showSettingsAboutFragment();
                break;
            case R.id.settingsUserAccountButton:
                // Opens the user screen in its own activity with empty arguments and request code
                // 0.
                SlideContentActivity.startActivityForResult(getActivity(), SettingsFragmentUser.class, new Bundle(), 0);
                break;
            default:
                Log.i(TAG, "not supported");
                break;
        }
    }

    public void showSettingsAboutFragment() {
        // A detached fragment has no activity or fragment manager, so nothing is shown.
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The entry makes the activity's back stack count 1, so onBackPressed pops back to
            // this screen instead of finishing.
            transaction.addToBackStack(getClass().getName());

            SettingsAboutFragment newFragment = new SettingsAboutFragment();

            // add animations to the transaction
            transaction.setCustomAnimations(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left, R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);

            // Uses the host activity's container, so the about screen takes this fragment's place
            // instead of nesting inside it.
            transaction.replace(R.id.fragment_container, newFragment);

            transaction.commit();
        }
    }

    private void getAccountInfo(GatewayConnection connection) {
        EasyOnlineRequestHandler.getAccountInformation(connection.getUsername(), connection.getHashedPassword(), new Response.Listener<EasyOnlineAccountInformationResponse>() {
            @Override
            public void onResponse(EasyOnlineAccountInformationResponse response) {
                if (getActivity() != null) {
                    App.getInstance().getSettings().setName(response.getName());
                    personNameView.setText(response.getName());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            if (error != null && error.networkResponse != null) {
                                Toast.makeText(getActivity(), "Couldn't load cleaners, " + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Couldn't load cleaners", Toast.LENGTH_SHORT).show();
                            }
                            getActivity().onBackPressed();
                        }
                    }
                };

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(runnable, 1500);
            }
        });
    }
}
