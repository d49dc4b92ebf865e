/*
 * Holds one cleaner row, where the HWListItem is both the item view and the parent field and
 * receives the adapter's shared click listener when the holder is built.
 */
package nl.daldevio.android.cleaner.select.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import nl.daldevio.android.cleaner.ui.HWListItem;

public class CleanerViewHolder extends RecyclerView.ViewHolder {

    public HWListItem parent;

    public CleanerViewHolder(View.OnClickListener onClickListener, HWListItem parent) {

        super(parent);
        this.parent = parent;
        this.parent.setOnClickListener(onClickListener);
    }
}
