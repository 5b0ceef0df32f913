/*
 * Shows Claims search results in a RecyclerView on top of LvgBaseAdapter, which provides getItem,
 * getItemCount, the inflate helper and the click listener field. Each select_claim_item_search row
 * gets the ticket name, address, status text, customer name, update time and a status color and
 * background. It also gets a divider that is hidden on the last row. Views, the row's Context and
 * typefaces are captured once per holder, while binding repeats for each position, and clicks
 * travel from the holder through notifyItemClicked to the adapter's current listener.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import restmodule.models.ticket.Ticket;

public class LvgSearchAdapter extends LvgBaseAdapter<Claims, LvgSearchAdapter.ViewHolder> {
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Claims claim = getItem(position);

        claim.getReferenceUID();
        holder.tvNumber.setText(TextFormatterUtils.ticketName(claim));
        holder.tvAddress.setText(claim.getAddress());
        holder.tvStatus.setText(claim.getStatusText());
        // TextFormatterUtils.customerName receives the literal "No Name Assigned" along with the
        // claim.
        holder.tvName.setText(TextFormatterUtils.customerName(claim, "No Name Assigned"));
        holder.tvClaimDate.setText(DateUtils.getTimeAgo(claim.getUpdatedAt()));

        // Hides the divider only under the last row: with 5 items, position 4 gives 4 + 1 == 5 and
        // so GONE. Every other position is set back to VISIBLE, which is needed because holders
        // are reused.
        holder.rlDivider.setVisibility((position + 1 == getItemCount()) ? View.GONE : View.VISIBLE);

        // Only the four listed statuses change the color and background; any other status keeps
        // the reused view's current styling.
        switch (Ticket.TicketStatus.getTicketStatusByStatus(claim.getStatus())) {
            case TICKET_STATUS_OPEN:
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.context, R.color.claim_open));
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_open);
                break;
            case TICKET_STATUS_PROGRESS:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_pending);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.context, R.color.claim_pending));
                break;
            case TICKET_STATUS_CLOSED:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_closed);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.context, R.color.claim_closed));
                break;
            case TICKET_STATUS_ASSIGNED:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_assigned);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.context, R.color.claim_assigned));
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes this adapter's notifyItemClicked to the holder as its click target.
        return new ViewHolder(LvgBaseAdapter.inflate(parent, R.layout.select_claim_item_search), this::notifyItemClicked);
    }

    /**
     * Looks up adapterClickListener when the click happens; if none is set, the click is ignored.
     */
    private void notifyItemClicked(final int pos) {
        if (adapterClickListener != null) {
            adapterClickListener.onItemClick(pos);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName, tvAddress, tvNumber, tvStatus, tvClaimDate;
        private final RelativeLayout rlDivider;
        /**
         * The inflated row's Context, captured once so that status colors can be resolved on every
         * bind.
         */
        private final Context context;

        public ViewHolder(View view, final LvgBaseAdapter.OnAdapterClickListener listener) {
            super(view);
            context = view.getContext();
            tvName = (TextView) view.findViewById(R.id.customer_name);
            tvAddress = (TextView) view.findViewById(R.id.address_of_ticket);
            tvNumber = (TextView) view.findViewById(R.id.number_of_ticket);
            tvStatus = (TextView) view.findViewById(R.id.status_of_ticket);
            tvClaimDate = (TextView) view.findViewById(R.id.claim_date);
            rlDivider = (RelativeLayout) view.findViewById(R.id.rlDivider);

            TypefaceUtils.setTypeface(R.string.helveticaneue_medium, tvNumber);
            TypefaceUtils.setTypeface(R.string.helveticaneue_regular, new TextView[]{tvStatus, tvName});
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvAddress);

            view.setOnClickListener(v -> dispatchItemClick(listener, v));
        }

        /**
         * Skips a null listener; otherwise it reports the current adapter position, which can be
         * RecyclerView.NO_POSITION (-1) while changes are waiting for layout.
         */
        private void dispatchItemClick(LvgBaseAdapter.OnAdapterClickListener listener, View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
