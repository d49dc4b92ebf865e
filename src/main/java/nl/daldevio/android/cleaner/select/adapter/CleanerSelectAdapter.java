/*
 * Lists gateway cleaners in a RecyclerView, optionally followed by one extra row for adding a new
 * cleaner. The add row exists only when a new-cleaner listener was given and the array is not
 * empty, and getItemViewType, getItemCount and getLastPosition all rely on that rule. Each cleaner
 * row is a HWListItem whose tag holds its AuthGatewayModel, so one shared click listener can pass
 * the tapped model to OnCleanerSelected. With selection indicators on, rows show a radio button
 * checked by comparing identifiers with currentSelectedCleaner; otherwise they show a chevron.
 */
package nl.daldevio.android.cleaner.select.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.ui.HWListItem;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public class CleanerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final String TAG = CleanerSelectAdapter.class.getSimpleName();

    protected static final int EXISTING_LINK_ROW = 0;
    protected static final int NEW_CLEANER_ROW = 1;

    protected Context context;

    protected OnCleanerSelected cleanerClickListener;
    protected OnNewCleanerSelected newCleanerClickListener;

    protected View.OnClickListener clickListener;
    protected View.OnClickListener onNewClickListener;

    /**
     * Starts empty rather than null so getItemCount works before any data; the full constructor
     * keeps this default when given null.
     */
    protected AuthGatewayModel[] cleaners = {};
    protected String currentSelectedCleaner;
    protected boolean shouldShowSelectionIndicators;

    public CleanerSelectAdapter() {
    }

    /**
     * Both click listeners are built once here and shared by every view holder; without a
     * new-cleaner listener, newCleanerClickListener and onNewClickListener stay null, which is
     * what hides the add row.
     */
    public CleanerSelectAdapter(Context context, AuthGatewayModel[] cleaners, String currentSelectedCleaner, boolean shouldShowSelectionIndicators, OnCleanerSelected cleanerSelectedListener, OnNewCleanerSelected newCleanerSelectedListener) {
        if(cleaners != null) this.cleaners = cleaners;
        this.context = context;
        this.shouldShowSelectionIndicators = true;
        this.cleanerClickListener = cleanerSelectedListener;
        this.currentSelectedCleaner = currentSelectedCleaner;
        this.shouldShowSelectionIndicators = shouldShowSelectionIndicators;

        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanerClickListener.onCleanerSelected((AuthGatewayModel) view.getTag());
            }
        };

        if(newCleanerSelectedListener!=null) {
            this.newCleanerClickListener = newCleanerSelectedListener;
            this.onNewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newCleanerClickListener.onNewCleanerSelected();
                }
            };
        }
    }

    /**
     * Gives chevrons instead of radio buttons, no current selection and no add row.
     */
    public CleanerSelectAdapter(Context context, AuthGatewayModel[] cleaners, CleanerSelectAdapter.OnCleanerSelected cleanerSelectedListener) {
        this(context, cleaners, false, cleanerSelectedListener);
    }

    public CleanerSelectAdapter(Context context, AuthGatewayModel[] cleaners, boolean shouldShowSelectionIndicators, CleanerSelectAdapter.OnCleanerSelected cleanerSelectedListener) {
        this(context, cleaners, null, shouldShowSelectionIndicators, cleanerSelectedListener, null);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the add row: 3 cleaners plus a new-cleaner listener give
        // cleaners at positions 0 to 2 and the add row at 3.
        if(position == getLastPosition() && newCleanerClickListener!=null) {
            return NEW_CLEANER_ROW;
        }
        return EXISTING_LINK_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == NEW_CLEANER_ROW) return new NewCleanerViewHolder(onNewClickListener, LayoutInflater.from(context).inflate(R.layout.list_row_cleaner_add, parent, false));
        return new CleanerViewHolder(clickListener, new HWListItem(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The add row has no data to bind, and because it is always last, position indexes
        // cleaners directly for every cleaner row.
        if(holder instanceof CleanerViewHolder) {

            AuthGatewayModel itemModel = cleaners[position];

            CleanerViewHolder cleanerViewHolder = (CleanerViewHolder) holder;

            if(itemModel !=null) {
                if(itemModel.getName() != null) {
                    cleanerViewHolder.parent.setBodyText(itemModel.getName());
                } else {
                    cleanerViewHolder.parent.setBodyText(R.string.unknown);
                }

                cleanerViewHolder.parent.setShowChevron(!shouldShowSelectionIndicators);
                cleanerViewHolder.parent.setShowRadioButton(shouldShowSelectionIndicators);

                // When indicators are off or nothing is selected, setChecked is not called at all.
                if(shouldShowSelectionIndicators && currentSelectedCleaner!=null) {
                    Log.d(TAG, "setting checked for id " + itemModel.getIdentifier());
                    cleanerViewHolder.parent.setChecked(currentSelectedCleaner.equals(itemModel.getIdentifier()));
                }
            }
            // The tag is set even for a null model, so a tap on such a row reports null.
            cleanerViewHolder.parent.setTag(itemModel);
            // Hides the divider only on the final row of the whole list: with an add row every
            // cleaner row keeps its divider, without one the last cleaner row loses it.
            cleanerViewHolder.parent.setShowDivider(getLastPosition() != position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty array gives 0 even with a new-cleaner listener, so the add row never shows
        // alone; 3 cleaners plus the listener give 4.
        return cleaners.length > 0 ? cleaners.length + ((newCleanerClickListener!= null)?1:0) : 0;
    }

    public int getLastPosition() {
        return getItemCount() - 1;
    }

    public AuthGatewayModel[] getCleaners() {
        return cleaners;
    }

    /**
     * Replaces the array without notifying the RecyclerView, so rows change only after the caller
     * refreshes the adapter.
     */
    public void setCleaners(AuthGatewayModel[] cleaners) {
        this.cleaners = cleaners;
    }

    public String getCurrentSelectedCleaner() {
        return currentSelectedCleaner;
    }

    public void setCurrentSelectedCleaner(String currentSelectedCleaner) {
        this.currentSelectedCleaner = currentSelectedCleaner;
    }

    public interface OnCleanerSelected {
        void onCleanerSelected(AuthGatewayModel cleaner);
    }

    public interface OnNewCleanerSelected {
        void onNewCleanerSelected();
    }
}
