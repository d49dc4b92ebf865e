/*
 * Lets the person pick a cleaning program from a grid and sends it to the cleaner through the
 * gateway. The grid's positions index straight into vacuumPrograms, and a label above the grid
 * shows the active program, starting from the application's cached cleaner model. A tap updates
 * the selection and label at once, blocks further taps and sends the request. On success the
 * cached model is updated, a status sync is broadcast and the screen closes; on failure the
 * selection and label are reverted and a toast is shown.
 */
package nl.daldevio.android.cleaner.control.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.control.program.adapter.ProgramAdapter;
import nl.daldevio.android.cleaner.control.program.helper.base.IProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.base.ProgramHelpers;
import nl.daldevio.android.cleaner.fragment.BlurOverlayFragment;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimation;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimationEnum;
import nl.daldevio.android.cleaner.sync.CleanerSyncService;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

public class SetProgramFragment extends BlurOverlayFragment implements View.OnClickListener {

    private final String TAG = SetProgramFragment.class.getSimpleName();

    /**
     * Fixed at construction; the adapter and onItemClick both use it, so grid position i stands
     * for vacuumPrograms.get(i).
     */
    private final List<ProgramEnum> vacuumPrograms = ProgramEnum.validValues();

    private Context mContext;

    private GridView gridView;
    private ProgramAdapter programAdapter;
    private ImageView activePatternIcon;
    private TextView activePatternText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_set_pattern, container, false);
        // The empty listener makes the root clickable, so taps on blank areas stop here.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setRootView(root);
        disableTouchEvents(root);

        EnterExitAnimation animation = new EnterExitAnimation(mContext);
        animation.setAnimationDirection(EnterExitAnimationEnum.IN_FROM_BOTTOM);
        setEnterExitAnimation(animation);

        activePatternIcon = (ImageView) root.findViewById(R.id.activePatternIcon);
        activePatternText = (TextView) root.findViewById(R.id.activePatternText);

        // When the application has no cached model yet, the indicator shows Unknown. This must run
        // after the two findViewById calls above, since it writes to those views.
        CleanerModel mainCleanerModel = App.getInstance().getMainCleanerModel();
        updateActiveCleaningPatternIndicator(mainCleanerModel != null ? mainCleanerModel.getProgram() : ProgramEnum.Unknown);

        gridView = (GridView) root.findViewById(R.id.patternGridView);
        gridView.setItemChecked(1, true);

        // onItemClick is a field initialized when the fragment is constructed, so it already
        // exists here even though it is declared further down.
        programAdapter = new ProgramAdapter(getContext(), vacuumPrograms);
        gridView.setAdapter(programAdapter);
        gridView.setOnItemClickListener(onItemClick);

        root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        animateIn();
        return root;
    }

    /**
     * The listener is removed before sending, so further taps are ignored while the request is
     * pending. The success and error callbacks put it back.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int itemIdx, long id) {
            gridView.setOnItemClickListener(null);
            // Stores the tapped position in the adapter and asks it to redraw, so the selection
            // can show before the gateway replies.
            programAdapter.selectedIndex = itemIdx;
            programAdapter.notifyDataSetChanged();
            // itemIdx equals the list index because the adapter was built from this same list;
            // tapping the third cell sends vacuumPrograms.get(2).
            ProgramEnum pe = vacuumPrograms.get(itemIdx);

            setActiveCleaningPattern(pe);

            gridView.setOnItemClickListener(null);
        }
    };

    @Override
    public void onClick(View v) {
        Log.d(TAG, v.toString());

        // Closes the screen only for the view with id setPatternFragment; any other click is just
        // logged.
        if (v.getId() == R.id.setPatternFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void updateActiveCleaningPatternIndicator(ProgramEnum pe) {

        // getPatternName takes mContext, so this must run after onAttach has stored it.
        IProgramHelper helper = ProgramHelpers.get(pe);
        activePatternIcon.setImageResource(helper.getIconResource());

        String patternName = helper.getPatternName(mContext);
        activePatternText.setText(patternName);
    }

    /**
     * The indicator changes before the gateway answers; a failed request sets it back to the
     * cleaner's program and tells the person so.
     */
    private void setActiveCleaningPattern(final ProgramEnum pe) {
        updateActiveCleaningPatternIndicator(pe);
        // The connection is read from the application on each request rather than cached when the
        // fragment attaches.
        GatewayConnection connection = App.getInstance().getGatewayConnection();
        setCleaningProgram(connection, pe);
    }

    private void setCleaningProgram(GatewayConnection connection, final ProgramEnum programEnum) {
        CleanerRequestHandler.setCleanerProgram(connection, programEnum, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Taps are re-enabled first, so the grid stays usable even if the pop below
                // throws.
                gridView.setOnItemClickListener(onItemClick);
                // Broadcasts the sync status action so listening components can refresh the
                // cleaner's status.
                broadcastMainCleanerUpdateMessage();

                CleanerModel mainCleanerModel = App.getInstance().getMainCleanerModel();
                if (mainCleanerModel != null) {
                    // Also writes the program into the cached model straight away, so code reading
                    // that model sees the new program without waiting for a status update.
                    mainCleanerModel.setProgram(programEnum);
                }

                if (getActivity() != null) {
                    try {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        // the fragment state may already be saved; nothing to pop then
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                gridView.setOnItemClickListener(onItemClick);
                // -1 matches no grid position, so no cell stays marked as selected.
                programAdapter.selectedIndex = -1;
                programAdapter.notifyDataSetChanged();
                CleanerModel mainCleanerModel = App.getInstance().getMainCleanerModel();
                // Reverts the label to the cached model's program, or to Unknown when there is no
                // model, the same fallback as in onCreateView.
                updateActiveCleaningPatternIndicator(mainCleanerModel != null ? mainCleanerModel.getProgram() : ProgramEnum.Unknown);
                Toast.makeText(mContext, R.string.dialog_message_setup_link_generic_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends an intent carrying only the sync status action, through the application instance
     * rather than this fragment's context.
     */
    public void broadcastMainCleanerUpdateMessage() {
        Intent intent = new Intent();
        intent.setAction(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY);
        App.getInstance().sendBroadcast(intent);
    }
}
