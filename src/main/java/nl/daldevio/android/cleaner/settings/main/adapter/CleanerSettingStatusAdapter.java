/*
 * Fills a RecyclerView with one row per gateway held in a CleanerModelMapStorage, plus an optional
 * trailing "add cleaner" row when a new-cleaner listener is given. Each gateway row shows its
 * name. Once a CleanerModel for that gateway is in the storage, the row also shows a status
 * subtext and a radio button drawn by the BaseStatusHelper for that status; until then it shows a
 * loading indicator. A tap on a row hands the GatewayConnection stored as the row's view tag back
 * through OnCleanerSelected. setStorage swaps the data source, but the adapter sends no change
 * notification itself.
 */
package nl.daldevio.android.cleaner.settings.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.CleanerModelMapStorage;
import nl.daldevio.android.cleaner.select.adapter.CleanerSelectAdapter;
import nl.daldevio.android.cleaner.select.adapter.CleanerViewHolder;
import nl.daldevio.android.cleaner.select.adapter.NewCleanerViewHolder;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.BaseStatusHelper;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.StatusHelpers;
import nl.daldevio.android.cleaner.status.cleanerstatus.malfunction.StatusMalfunctionHelper;
import nl.daldevio.android.cleaner.ui.HWListItem;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

public class CleanerSettingStatusAdapter extends CleanerSelectAdapter {
    private CleanerModelMapStorage storage = new CleanerModelMapStorage();
    private OnCleanerSelected itemClickListener;

    /**
     * The row click listener reads the GatewayConnection that onBindViewHolder puts in the row
     * tag, so a tap only reports a gateway once the row has been bound. The add-row listener is
     * only created when newClickListener is non-null, and the same null check decides whether
     * getItemCount counts the extra row.
     */
    public CleanerSettingStatusAdapter(Context context, CleanerModelMapStorage gateways, String currentSelected, final OnCleanerSelected itemClickListener, OnNewCleanerSelected newClickListener) {
        storage = gateways;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.currentSelectedCleaner = currentSelected;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onCleanerSelected((GatewayConnection) v.getTag());
            }
        };
        if (newClickListener != null) {
            this.newCleanerClickListener = newClickListener;
            onNewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newCleanerClickListener.onNewCleanerSelected();
                }
            };
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The add row is the final position only when a new-cleaner listener exists. For example,
        // with 3 gateways and a listener, positions 0 to 2 are gateways and position 3 is the add
        // row.
        if (position == getLastPosition() && newCleanerClickListener != null)
            return NEW_CLEANER_ROW;
        else
            return EXISTING_LINK_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NEW_CLEANER_ROW) {
            return new NewCleanerViewHolder(onNewClickListener, LayoutInflater.from(context).inflate(R.layout.list_row_cleaner_add, parent, false));
        }
        return new CleanerViewHolder(this.clickListener, new HWListItem(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Add rows need no binding, because their click listener was set when their holder was
        // built.
        if (holder instanceof CleanerViewHolder) {
            CleanerViewHolder cHolder = (CleanerViewHolder) holder;
            // Looks up the gateway at this index. A null result leaves the row untouched, so a
            // recycled holder keeps its previous content.
            GatewayConnection g = storage.getKey(position);
            if (g == null)
                return;
            cHolder.parent.setTag(g);
            // getLastPosition counts the add row. When that row exists, every gateway row keeps
            // its divider; without it, only the last gateway row hides it.
            cHolder.parent.setShowDivider(getLastPosition() != position);
            cHolder.parent.setShowChevron(true);
            if (g.getName() != null) {
                cHolder.parent.setBodyText(g.getName());
            } else {
                cHolder.parent.setBodyText(R.string.unknown);
            }
            // Without an identifier the row shows only its name, and its subtext, radio button and
            // loading indicator are left as they were.
            if (g.getIdentifier() != null) {
                CleanerModel c = storage.get(g);
                Log.d(TAG, "getting status" + c);
                if (c != null) {
                    // A malfunction shows the helper's own title in lower case as subtext, while
                    // every other status uses the helper's connected-state text resource.
                    BaseStatusHelper helper = StatusHelpers.get(c.getCleanerStatus());
                    if (helper instanceof StatusMalfunctionHelper) {
                        String str = helper.getTitleString(cHolder.parent.getContext()).toLowerCase();
                        cHolder.parent.setSubtext(str);
                    } else {
                        cHolder.parent.setSubtext(helper.getConnectedStateResource());
                    }
                    cHolder.parent.getRadioButton().setButtonDrawable(helper.getSelectorIndicatorDrawable(cHolder.parent.getContext()));
                    cHolder.parent.setShowRadioButton(true);
                    cHolder.parent.setShowLoadingIndicator(false);
                    Log.d(TAG, "getting status" + c.getCleanerStatus() + " for  " + g.getIdentifier());


                    // The check state is only written when a selection is known, and it is true
                    // only for the gateway whose identifier equals currentSelectedCleaner.
                    if (currentSelectedCleaner != null) {
                        Log.d(TAG, "setting checked for id " + g.getIdentifier());
                        cHolder.parent.setChecked(currentSelectedCleaner.equals(g.getIdentifier()));
                    }
                } else {
                    // There is no model yet for this gateway, so the row waits in a loading state
                    // until a storage containing its model is bound.
                    cHolder.parent.setSubtext(R.string.loading);
                    cHolder.parent.setShowRadioButton(false);
                    cHolder.parent.setShowLoadingIndicator(true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per gateway key, plus one for the add row when a new-cleaner listener was given.
        return storage.keySet().size() + (newCleanerClickListener != null ? 1 : 0);
    }

    @Override
    public int getLastPosition() {
        return getItemCount() - 1;
    }

    public CleanerModelMapStorage getStorage() {
        return storage;
    }

    /**
     * Replaces the backing storage only. No change notification is sent from here, so the list
     * redraws only when the adapter is notified.
     */
    public void setStorage(CleanerModelMapStorage storage) {
        this.storage = storage;
        Log.d(TAG, "new storage containing " + storage.keySet().size() + " cleaners");

    }

    /**
     * Receives the GatewayConnection stored as the tapped row's tag.
     */
    public interface OnCleanerSelected {
        void onCleanerSelected(GatewayConnection cleaner);
    }

}
