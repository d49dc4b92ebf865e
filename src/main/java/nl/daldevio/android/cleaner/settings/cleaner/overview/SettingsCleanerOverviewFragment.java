/*
 * Shows a settings screen for a linked cleaner with rows for name, identifier, firmware, sound
 * mode and time zone, plus a delete button. getData takes a cached CleanerModel from App when it
 * holds every field the settings need, then starts GetDataTask, whose loading flag and results
 * drive updateView; each row shows a value, a spinner while loading, or an offline text. Tapping
 * name, time zone or sound starts a SlideContentActivity hosting the matching fragment with the
 * model, connection and auth gateway in a bundle, and onActivityResult takes back either a new
 * name with its auth model or a changed model. Delete asks for confirmation, unlinks the
 * appliance, wipes the stored gateway data and restarts to the main activity.
 */
package nl.daldevio.android.cleaner.settings.cleaner.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.activity.SlideContentActivity;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.settings.cleaner.base.BaseCleanerSettingsFragment;
import nl.daldevio.android.cleaner.settings.cleaner.name.SettingsFragmentCleanerNameEdit;
import nl.daldevio.android.cleaner.settings.cleaner.sound.SettingsFragmentSoundMode;
import nl.daldevio.android.cleaner.settings.cleaner.task.CleanerSettingsGetResult;
import nl.daldevio.android.cleaner.settings.cleaner.task.CleanerSettingsGetTask;
import nl.daldevio.android.cleaner.settings.cleaner.timezone.SettingsFragmentTimezone;
import nl.daldevio.android.cleaner.settings.main.sync.SettingsAsyncTask;
import nl.daldevio.android.cleaner.status.sound.base.SoundModeHelpers;
import nl.daldevio.android.cleaner.sync.CleanerAsyncTask;
import nl.daldevio.android.cleaner.ui.HWListItem;
import nl.daldevio.android.cleaner.ui.ToolbarHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;
import nl.daldevio.android.link.library.easyonline.v1.authentication.linksetup.response.DevicePackage;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineRequestHandler;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

import org.joda.time.DateTimeZone;

/**
 * The settings overview Fragment
 */
public class SettingsCleanerOverviewFragment extends BaseCleanerSettingsFragment implements View.OnClickListener {

    private final String TAG = SettingsCleanerOverviewFragment.class.getSimpleName();
    /**
     * Argument key for the current name passed to SettingsFragmentCleanerNameEdit.
     */
    public static final String CLEANER_NAME_VALUE_KEY = "cleaner_name_value_key";

    private HWListItem nameHWListItem;
    private HWListItem firmwareHWListItem;
    private HWListItem identifierHWListItem;
    private HWListItem timezoneListItem;
    private HWListItem soundHWListItem;
    /**
     * timeZone and info are only filled by GetDataTask.onResult; while they are null, updateView
     * shows a spinner if loading is set and offline text otherwise.
     */
    private DateTimeZone timeZone;
    private Toolbar toolbar;
    /**
     * Set in the task's onPreExecute and cleared in its onPostExecute, so it is true only while a
     * fetch runs.
     */
    private boolean loading;
    private VersionInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_vacuum_cleaner, container, false);
        disableTouchEvents(view);

        identifierHWListItem = (HWListItem)view.findViewById(R.id.identifierListItemView);
        // The identifier row gets no click listener and no chevron, so it is display-only.
        identifierHWListItem.setShowChevron(false);

        nameHWListItem = (HWListItem)view.findViewById(R.id.nameListItemView);
        nameHWListItem.setOnClickListener(this);

        firmwareHWListItem = (HWListItem)view.findViewById(R.id.firmwareListItemView);

        soundHWListItem = (HWListItem)view.findViewById(R.id.soundListItemView);
        soundHWListItem.setOnClickListener(this);

        timezoneListItem = (HWListItem)view.findViewById(R.id.timeZoneItemView);
        timezoneListItem.setOnClickListener(this);

        TextView deleteButton = (TextView)view.findViewById(R.id.settingsVacuumCleanerDeleteCleanerButton);
        deleteButton.setOnClickListener(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ToolbarHelper.setTitle(toolbar, (R.string.settings));
        toolbar.setNavigationIcon(R.drawable.ic_back_chevron);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nameListItemView:
                // Show edit name fragment
                Bundle bundle = new Bundle();
                // The name passed is whatever the row currently shows, which updateView and
                // onActivityResult keep equal to the connection name.
                bundle.putSerializable(CLEANER_NAME_VALUE_KEY, nameHWListItem.getSubtext());
                if(cleanerModel != null)
                    bundle.putSerializable(CLEANER_MODEL_KEY, cleanerModel);
                if(connection != null)
                    bundle.putSerializable(GATEWAY_CONNECTION_KEY, connection);
                if(authGatewayModel != null)
                    bundle.putSerializable(CLEANER_AUTHGATEWAY_KEY, authGatewayModel);

                // All three child screens use request code 0; onActivityResult tells their results
                // apart by the extras present, not by the code.
                SlideContentActivity.startActivityForResult(SettingsCleanerOverviewFragment.this, SettingsFragmentCleanerNameEdit.class, bundle, 0);
                break;
            case R.id.timeZoneItemView:
                // Show the Time zone selection fragment
                Bundle timeZoneBundle = new Bundle();
                if(cleanerModel != null)
                    timeZoneBundle.putSerializable(CLEANER_MODEL_KEY, cleanerModel);

                // For time zone and sound the auth gateway model is only sent when there is no
                // connection, whereas the name screen receives both.
                if(connection != null)
                    timeZoneBundle.putSerializable(GATEWAY_CONNECTION_KEY, connection);
                else if(authGatewayModel != null)
                    timeZoneBundle.putSerializable(CLEANER_AUTHGATEWAY_KEY, authGatewayModel);

                SlideContentActivity.startActivityForResult(SettingsCleanerOverviewFragment.this, SettingsFragmentTimezone.class, timeZoneBundle, 0);
                break;
            case R.id.soundListItemView:
                // show the sound mode selection fragment
                Bundle soundBundle = new Bundle();
                if(cleanerModel != null)
                    soundBundle.putSerializable(CLEANER_MODEL_KEY, cleanerModel);

                if(connection != null)
                    soundBundle.putSerializable(GATEWAY_CONNECTION_KEY, connection);
                else if(authGatewayModel != null)
                    soundBundle.putSerializable(CLEANER_AUTHGATEWAY_KEY, authGatewayModel);

                SlideContentActivity.startActivityForResult(SettingsCleanerOverviewFragment.this, SettingsFragmentSoundMode.class, soundBundle, 0);
                break;

            case R.id.settingsVacuumCleanerDeleteCleanerButton:
                Log.i(TAG, "Delete vacuum");
                showDeleteCleanerDialog();
                break;
            default:
                Log.i(TAG, "not supported");
                break;
        }
    }

    @Override
    protected void getData(GatewayConnection gatewayConnection)
    {
        // Try to get cached data
        if(App.getInstance().getCleanerModel(gatewayConnection.getIdentifier()) != null && cleanerHasDataForSettings(App.getInstance().getCleanerModel(gatewayConnection.getIdentifier())))
        {
            cleanerModel = App.getInstance().getCleanerModel(gatewayConnection.getIdentifier());
        }
        GetDataTask task = new GetDataTask(gatewayConnection);
        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // queueing behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Draws the cached state at once; the task's onPreExecute redraws again with the loading
        // flag set.
        updateView();
    }

    @Override
    protected void updateView()
    {
        // updateView reads connection without a check, so it must be set before getData or a task
        // callback runs.
        nameHWListItem.setSubtext(connection.getName());
        ToolbarHelper.setTitle(toolbar,connection.getName());


        // All spinners are cleared first; each branch below turns its own spinner back on only
        // while loading is true.
        firmwareHWListItem.setShowLoadingIndicator(false);
        soundHWListItem.setShowLoadingIndicator(false);
        timezoneListItem.setShowLoadingIndicator(false);

        identifierHWListItem.setSubtext(connection.getIdentifier());

        // Sound row: a known setting shows its title with a chevron; Unknown or no model shows a
        // spinner while loading, otherwise the offline text.
        if(cleanerModel != null && SoundModeEnum.Unknown != cleanerModel.getSoundSetting()) {
            soundHWListItem.setShowChevron(true);
            soundHWListItem.setSubtext(SoundModeHelpers.get(cleanerModel.getSoundSetting()).getTitleString(mContext));
        }
        else if(loading)
        {
            soundHWListItem.setSubtext("");
            soundHWListItem.setShowLoadingIndicator(true);
            soundHWListItem.setShowChevron(false);
        }
        else
            soundHWListItem.setSubtext(R.string.cleaner_settings_offline);


        Log.d(TAG,"got timezone: " + timeZone);
        if(timeZone != null) {
            // Shows the Joda zone ID, for example "Europe/Amsterdam".
            timezoneListItem.setSubtext(timeZone.getID());
        }
        else if(loading)
        {
            timezoneListItem.setShowLoadingIndicator(true);
        }
        else
            timezoneListItem.setSubtext(R.string.cleaner_settings_offline);



        if(info != null){
            firmwareHWListItem.setSubtext(info.getVersion());
        }
        else if(loading)
        {
            firmwareHWListItem.setShowLoadingIndicator(true);
        }
        else
            firmwareHWListItem.setSubtext(R.string.cleaner_settings_offline);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the title back to the connection name each time the screen returns to the front.
        ToolbarHelper.setTitle(toolbar,connection.getName());
    }

    @Override
    public void onCleanerResult(CleanerModel model) {
        super.onCleanerResult(model);

        Log.d(TAG, "cleaner result");
        // A fresh model from the base class replaces the current one and every row is redrawn from
        // it.
        cleanerModel = model;
        updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the EditName fragment
        if (data != null && data.hasExtra(SettingsFragmentCleanerNameEdit.NEW_CLEANER_NAME_DATA_KEY) && data.hasExtra(SettingsFragmentCleanerNameEdit.NEW_AUTH_GATEWAY_DATA_KEY)) {
            connection.setName(data.getStringExtra(SettingsFragmentCleanerNameEdit.NEW_CLEANER_NAME_DATA_KEY));
            authGatewayModel = (AuthGatewayModel) data.getSerializableExtra(SettingsFragmentCleanerNameEdit.NEW_AUTH_GATEWAY_DATA_KEY);
            nameHWListItem.setSubtext(connection.getName());
            ToolbarHelper.setTitle(toolbar, connection.getName());
        }

        // The time zone and sound screens return the model under this key; only the sound row is
        // refreshed from it here.
        if(data != null && data.hasExtra(CLEANER_MODEL_KEY))
        {
            // Take over the returned model and only refresh the sound setting
            cleanerModel = (CleanerModel)data.getSerializableExtra(CLEANER_MODEL_KEY);
            soundHWListItem.setSubtext(SoundModeHelpers.get(cleanerModel.getSoundSetting()).getTitleString(mContext));
        }
    }

    /**
     * Fetches the cleaner's model, firmware version and time zone; each hook stores what it
     * receives and redraws, and loading is true from onPreExecute until onPostExecute.
     */
    private class GetDataTask extends CleanerSettingsGetTask
    {
        public GetDataTask(GatewayConnection gatewayConnection) {
            super(gatewayConnection);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            updateView();
        }

        @Override
        protected void onPostExecute(CleanerSettingsGetResult cleanerSettingsGetResult) {
            super.onPostExecute(cleanerSettingsGetResult);
            loading = false;
            updateView();
        }

        @Override
        protected void onResult(CleanerSettingsGetResult result) {
            super.onResult(result);
            // Model, version info and time zone are all replaced together from one result.
            cleanerModel = result.getModel();
            info = result.getInfo();
            timeZone = result.getTimeZone();
            updateView();
        }

        @Override
        protected void onError(VolleyError volleyError) {
            // An error keeps the previous values; once loading clears, rows with no value show the
            // offline text.
            updateView();
        }
    }

    /**
     * On success, this clears the stored gateway identity, name and endpoint, plus the in-memory
     * cleaner models and the syncs' last results, then restarts to the main activity. The
     * activity check matters because the response can arrive after the fragment is detached.
     */
    private void removeDevice(GatewayConnection connection)
    {
        if(getActivity() != null){
            String loadingMessage = getActivity().getResources().getString(R.string.deleting);
            showLoadingDialog(loadingMessage);

            // Send removal request
            EasyOnlineRequestHandler.unlinkApplianceFromAccount(connection, connection.getIdentifier(), new Response.Listener<DevicePackage>() {
                @Override
                public void onResponse(DevicePackage response) {
                    dismissLoadingDialog();

                    if(getActivity() != null){
                        // The identity, name and endpoint are reset in the settings object and the
                        // shared connection's identifier is blanked.
                        App.getInstance().getSettings().setGatewayIdentifier("");
                        App.getInstance().getSettings().setGatewayName(null);
                        App.getInstance().getSettings().setEndPoint(null);

                        App.getInstance().getGatewayConnection().setIdentifier("");
                        App.getInstance().setCleanerModels(null);
                        // The last responses cached by both sync tasks are dropped along with the
                        // in-memory models.
                        SettingsAsyncTask.clearLastResponse();
                        CleanerAsyncTask.clearLastResponse();

                        // Go to the MainActivity
                        MainActivity.restartToMainActivity(getActivity());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // In this class the error dialog's retry repeats the removal, not a rename.
                    dismissLoadingDialog();
                    showErrorDialog();
                }
            });
        }
    }

    private void showDeleteCleanerDialog()
    {
        if(getActivity() != null)
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .title(R.string.delete_cleaner)
                    .content(R.string.dialog_message_delete_cleaner)
                    .cancelable(false)
                    .positiveText(R.string.dialog_yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            removeDevice(connection);
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    private void showLoadingDialog(String loadingMessage)
    {
        if(getActivity() != null) {
            // The loading dialog is kept in the inherited dialog field so dismissLoadingDialog can
            // close it later.
            dialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
                    .progress(true, 100)
                    .content(loadingMessage)
                    .cancelable(false)
                    .build();

            dialog.show();
        }
    }

    private void dismissLoadingDialog()
    {
        // The null check covers a dismiss before any loading dialog has been created.
        if(dialog != null)
            dialog.dismiss();
    }

    private void showErrorDialog()
    {
        if(getActivity() != null)
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
                    .title(R.string.dialog_title_server_error)
                    .content(R.string.dialog_message_setup_link_generic_request_error)
                    .cancelable(false)
                    .positiveText(R.string.dialog_retry)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Retry sends the removal again with the current connection, showing a
                            // new loading dialog.
                            removeDevice(connection);
                        }
                    })
                    .negativeText(R.string.dialog_close)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    /**
     * A cached model is accepted only when faults, sound setting, cleaner status and UV light mode
     * are all non-null; a model missing just its UV light mode returns false and is ignored.
     */
    private boolean cleanerHasDataForSettings(CleanerModel cleaner)
    {
        if(cleaner == null)
            return false;
        if(cleaner.getFaults() == null)
            return false;
        if(cleaner.getSoundSetting() == null)
            return false;
        if(cleaner.getCleanerStatus() == null)
            return false;
        if(cleaner.getUvLightMode() == null)
            return false;

        return true;
    }
}
