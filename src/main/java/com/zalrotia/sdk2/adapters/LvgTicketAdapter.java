/*
 * Binds a paginated ticket list in which item rows show a ticket's number, customer name, address
 * and a status badge coloured by status, and a load-more row shows a spinning progress image. The
 * pagination base class chooses the holder kind for each position and calls the item or load-more
 * create and bind hooks here. Item clicks go from the row view through the holder's callback to
 * dispatchItemClick, which forwards the adapter position to the inherited listener when one is
 * set. A debug line with position, creation time and local id is visible only in the staging
 * environment.
 */
package com.zalrotia.sdk2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import restmodule.models.ticket.Customer;
import restmodule.models.ticket.Ticket;

public class LvgTicketAdapter
        extends LvgBasePaginationAdapter<Ticket, LvgTicketAdapter.ItemViewHolder, LvgBasePaginationAdapter.DefaultLoadMoreViewHolder> {

    /**
     * Does nothing while adapterClickListener is null.
     */
    private void dispatchItemClick(int position) {
        if (this.adapterClickListener != null) {
            this.adapterClickListener.onItemClick(position);
        }
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int position) {
        Ticket ticket = getItem(position);
        // Cleared first so a reused holder does not keep the previous ticket's number; it is set
        // again below from ticketName.
        holder.tvNumber.setText(null);

        String debugDataText = "";
        debugDataText += "Position: " + position + "\n";
        // A new formatter is built on every bind; the pattern gives day, month and four-digit
        // year, then 24-hour time, and Locale.US fixes the digits. getCreatedAt must be non-null
        // here.
        debugDataText += "Date: " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(ticket.getCreatedAt()) + "\n";
        debugDataText += "Local Id: " + ticket.localId;
        holder.tvDebugData.setText(debugDataText);

        // Attaches an empty Customer to the ticket object itself, not only for display, so the
        // getAddress call below cannot hit a null customer and later readers of this ticket get
        // the same object.
        if (ticket.getCustomer() == null) {
            ticket.setCustomer(new Customer());
        }
        holder.tvAddress.setText(ticket.getCustomer().getAddress());
        holder.tvStatus.setText(ticket.getStatusText());

        holder.tvNumber.setText(TextFormatterUtils.ticketName(ticket));
        // The literal is the fallback text that customerName receives for a ticket.
        holder.tvName.setText(TextFormatterUtils.customerName(ticket, "No Name Assigned"));

        // Only these four status constants restyle the badge; the badge text is set above from
        // getStatusText for every ticket.
        switch (ticket.getTicketStatus()) {
            case TICKET_STATUS_OPEN:
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.tvStatus.getContext(), R.color.claim_open));
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_open);
                break;
            case TICKET_STATUS_ASSIGNED:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_assigned);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.tvStatus.getContext(), R.color.claim_assigned));
                break;
            case TICKET_STATUS_PROGRESS:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_pending);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.tvStatus.getContext(), R.color.claim_pending));
                break;
            case TICKET_STATUS_CLOSED:
                holder.tvStatus.setBackgroundResource(R.drawable.status_shape_closed);
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.tvStatus.getContext(), R.color.claim_closed));
                break;
        }
    }

    @Override
    protected void onBindLoadMoreViewHolder(DefaultLoadMoreViewHolder holder, int position) {
        // Loaded and started on every bind of the load-more row; the INFINITE repeat count keeps
        // the image rotating for as long as the animation runs on it.
        Animation rotation = AnimationUtils.loadAnimation(holder.ivLoadMoreProgress.getContext(), R.anim.spinner_rotation);
        rotation.setRepeatCount(Animation.INFINITE);
        holder.ivLoadMoreProgress.startAnimation(rotation);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // The lambda routes holder clicks back into this adapter's dispatchItemClick.
        return new ItemViewHolder(inflate(parent, R.layout.select_claim_item2), position -> dispatchItemClick(position));
    }

    @Override
    protected DefaultLoadMoreViewHolder onCreateLoadMoreViewHolder(ViewGroup parent) {
        return new DefaultLoadMoreViewHolder(inflate(parent, R.layout.item_load_more));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView tvName;
        private final TextView tvAddress;
        private final TextView tvNumber;
        private final TextView tvStatus;
        private final TextView tvDebugData;

        ItemViewHolder(View itemView, @NonNull OnAdapterClickListener clickListener) {
            super(itemView);
            this.view = itemView;
            tvName = itemView.findViewById(R.id.customer_name);
            tvAddress = itemView.findViewById(R.id.address_of_ticket);
            tvNumber = itemView.findViewById(R.id.number_of_ticket);
            tvStatus = itemView.findViewById(R.id.status_of_ticket);
            tvDebugData = itemView.findViewById(R.id.tvDebugData);
            
            // Typefaces are applied once when the holder is created, not on each bind, because the
            // same views are reused across tickets.
            TypefaceUtils.setTypeface(R.string.helveticaneue_medium, tvNumber);
            TypefaceUtils.setTypeface(R.string.helveticaneue_regular,
                    new TextView[]{tvStatus, tvName});
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvAddress);
            // Read once per holder: the debug line is visible only in the staging environment and
            // gone otherwise.
            tvDebugData.setVisibility(CommonSingleton.getInstance().isStagingEnvironment() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener((View v) -> {
                dispatchItemClick(clickListener, v);
            });
        }

        private void dispatchItemClick(@NonNull OnAdapterClickListener clickListener, View v) {
            // Uses the position at click time, so it matches the current data after items move.
            clickListener.onItemClick(getAdapterPosition());
        }


        /**
         * Public getters give code outside the adapter access to the holder's views.
         */
        public TextView getTvAddress() {
            return tvAddress;
        }

        public TextView getTvName() {
            return tvName;
        }

        public TextView getTvNumber() {
            return tvNumber;
        }

        public TextView getTvStatus() {
            return tvStatus;
        }

        public View getView() {
            return view;
        }
    }
}
