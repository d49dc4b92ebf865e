/*
 * Binds one fault card: the constructor caches the card's text views and wires the close button,
 * and update() fills them from the helper FaultHelpers returns for the fault. A close click is not
 * handled here but broadcast through the item's context with MalfunctionOverlayFragment's close
 * key as the intent action, so whatever listens for that action decides what closing means.
 */
package nl.daldevio.android.cleaner.status.fault.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.malfunction.MalfunctionOverlayFragment;
import nl.daldevio.android.cleaner.status.fault.base.FaultHelpers;
import nl.daldevio.android.cleaner.status.fault.base.IFaultHelper;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;

/**
 * Object holding references to the UI elements of an individual Fault.
 */
public class FaultViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView subtitle;
    private TextView cardText;
    private View closeButton;
    private FaultTypeEnum typeEnum;

    public FaultViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        cardText = (TextView) itemView.findViewById(R.id.cardText);

        closeButton = itemView.findViewById(R.id.closeButton);
        // The listener is set once per holder, so it stays valid when the holder is rebound to
        // another fault.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.invalidate();

                // Report the click on the close button via a Broadcast
                itemView
                        .getContext()
                        .sendBroadcast(new Intent(MalfunctionOverlayFragment.CLOSE_BUTTON_KEY));
            }
        });
    }

    /**
     * Update this viewholder based on a Fault from the faultList.
     * @param fte FaultTypeEnum describing the Fault to display.
     */
    public void update(FaultTypeEnum fte) {
        final IFaultHelper faultHelper = FaultHelpers.get(fte);

        // Every field is set on each update, because a recycled holder may still show the previous
        // fault's card.
        itemView.setBackgroundResource(faultHelper.getCardBackgroundResource());
        title.setText(faultHelper.getCardTitleResource());
        subtitle.setText(faultHelper.getCardSubtitleResource());
        cardText.setText(faultHelper.getCardTextResource());

        closeButton.invalidate();
    }

    public FaultTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(FaultTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }
}
