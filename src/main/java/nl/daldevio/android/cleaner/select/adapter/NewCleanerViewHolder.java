/*
 * Holds the add-cleaner row; the click listener goes on the child view addCleanerRowContent rather
 * than on the row itself, so that child is what reacts to taps.
 */
package nl.daldevio.android.cleaner.select.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import nl.daldevio.android.cleaner.R;

public class NewCleanerViewHolder extends RecyclerView.ViewHolder {
    
    private static final String TAG = NewCleanerViewHolder.class.getSimpleName();

    public View parent;

    public NewCleanerViewHolder(View.OnClickListener onClickListener, View parent) {
        super(parent);
        this.parent = parent;
        this.parent.findViewById(R.id.addCleanerRowContent).setOnClickListener(onClickListener);
    }
}
