/*
 * Feeds a RecyclerView one fault card per entry of the given fault list; each bind hands the fault
 * to its FaultViewHolder, which looks up the helper and fills the card.
 */
package nl.daldevio.android.cleaner.status.fault.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;

/**
 * Adapter class which creates FaultViewHolder items, one for each
 * Fault in the list of faults.
 */
public class FaultAdapter extends RecyclerView.Adapter<FaultViewHolder> {
    private final static String TAG = FaultAdapter.class.getSimpleName();

    private Context mContext;
    private List<FaultTypeEnum> faultList;

    /**
     * The caller's list is kept by reference, so later changes to it appear only after the adapter
     * is notified of them.
     */
    public FaultAdapter(Context context, List<FaultTypeEnum> faultList) {
        mContext = context;
        this.faultList = faultList;
    }

    @Override
    public FaultViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType){
        // viewType is ignored because every fault uses the same card layout; parent supplies
        // layout params, while false leaves attaching to the RecyclerView.
        return new FaultViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.cleaner_fault_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FaultViewHolder holder, int position) {
        holder.update(faultList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.faultList.size();
    }
}
