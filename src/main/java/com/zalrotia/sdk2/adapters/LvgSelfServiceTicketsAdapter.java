/*
 * Shows tickets newest first, each row with its name, age, owner, a thumbnail or a no-content
 * label, and a shaded state for some closed tickets. Batches passed to add are sorted by creation
 * time before the base adapter takes them, and binding fills a reused ViewHolder from the ticket
 * at that position. Row clicks go from the item view through the holder's callback to
 * dispatchItemClick, which passes the adapter position to the inherited listener.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Ticket;

/**
 * Tickets adapter for self service case
 */
public class LvgSelfServiceTicketsAdapter extends LvgBaseAdapter<Ticket, LvgSelfServiceTicketsAdapter.ViewHolder> {

    /**
     * Compares right against left, so later creation times sort first: tickets created at times 10
     * and 20 come out as 20, then 10. Every ticket's getCreatedAt must be non-null, or compareTo
     * throws.
     */
    private final Comparator<Ticket> ticketComparator =
            (lTicket, rTicket) -> rTicket.getCreatedAt().compareTo(lTicket.getCreatedAt());


    /**
     * Clicks are dropped while no adapterClickListener is set.
     */
    private void dispatchItemClick(int position) {
        if (this.adapterClickListener != null) {
            this.adapterClickListener.onItemClick(position);
        }
    }

    @Override
    public void add(List<Ticket> items) {
        // Sorts the caller's list in place, so the caller sees the new order too; only this batch
        // is sorted.
        Collections.sort(items, ticketComparator);
        super.add(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Ticket ticket = getItem(position);
        // TextUtils.isEmpty treats null and "" alike, so the ticket has content when either the
        // remote thumbnail URL or the local thumbnail is non-empty.
        boolean hasContent = !TextUtils.isEmpty(ticket.getThumbnailUrl()) || !TextUtils.isEmpty(ticket.localThumbnail);

        // Holders are reused, so the previous row's bitmap is dropped before this ticket's
        // thumbnail may be loaded.
        viewHolder.clear();

        viewHolder.tvClaimName.setText(TextFormatterUtils.ticketName(ticket));
        viewHolder.tvClaimDate.setText(DateUtils.getTimeAgo(ticket.getCreatedAt().getTime()));
        if (ticket.getOwner() != null) {
            String displayedName = TextFormatterUtils.contactDisplayedName(UserProfile.ownerToContact(ticket.getOwner()));
            viewHolder.tvOwnerName.setText(displayedName);
        } else {
            // Set explicitly so a reused holder does not keep the previous ticket's owner.
            viewHolder.tvOwnerName.setText("");
        }
        viewHolder.tvNoContent.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        viewHolder.ivClaimContent.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent) {
            ImageUtils.loadTicketThumb(viewHolder.ivClaimContent, ticket);
        }

        boolean shouldShowDisabledStatus = false;
        boolean isClosedTicketsFeatureEnabled = CommonSingleton.getInstance().getLvgConf().isClosedTicketsFeatureEnabled();
        boolean isDoNotServeClosedTicket = ticket.isDoNotServeClosedTickets();
        // A null status leaves the flag false, so such a ticket is never shown as disabled.
        if (ticket.getStatus() != null) {
            shouldShowDisabledStatus =  ticket.getStatus().intValue() == 300;
        }

        // The label and shaded background need all three: status value 300, the closed-tickets
        // feature on in the shared configuration, and the ticket's own do-not-serve flag.
        if (shouldShowDisabledStatus && isClosedTicketsFeatureEnabled && isDoNotServeClosedTicket) {
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.rootView.setBackground(viewHolder.context.getResources().
                    getDrawable(R.color.closed_ticket_background_color));
        } else {
            // Resets the label and background that a reused holder may carry over from a disabled
            // row.
            viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.rootView.setBackground(viewHolder.context.getResources().
                    getDrawable(R.color.white));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.item_self_service_claim);
        return new ViewHolder(view, position -> {
            dispatchItemClick(position);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final LinearLayout rootView;
        private final ImageView ivClaimContent;
        private final TextView tvClaimName;
        private final TextView tvClaimDate;
        private final TextView tvOwnerName;
        private final TextView tvNoContent;
        private final TextView tvStatus;

        private ViewHolder(View itemView, @NonNull OnAdapterClickListener clickListener) {
            super(itemView);

            context = itemView.getContext();
            rootView = itemView.findViewById(R.id.rootView);
            ivClaimContent = itemView.findViewById(R.id.ivClaimContent);
            tvClaimName = itemView.findViewById(R.id.tvClaimName);
            tvClaimDate = itemView.findViewById(R.id.tvClaimDate);
            tvOwnerName = itemView.findViewById(R.id.tvOwnerName);
            tvNoContent = itemView.findViewById(R.id.tvNoContent);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            // getAdapterPosition is read when the click happens, so the index reflects items that
            // moved since binding.
            itemView.setOnClickListener((View v) -> {
                dispatchItemClick(clickListener, v);
            });
        }

        private void dispatchItemClick(@NonNull OnAdapterClickListener clickListener, View v) {
            clickListener.onItemClick(getAdapterPosition());
        }

        /**
         * Only the image is reset; every text field is overwritten on each bind.
         */
        private void clear() {
            ivClaimContent.setImageBitmap(null);
        }
    }
}
