/*
 * Shows a list of Claims rows in a BaseAdapter, each row inflated from select_claim_item_history
 * and filled by a ViewHolder kept in the row's tag. The adapter owns its own list, which the
 * constructor copies in and notifyUpdates replaces wholesale before telling observers to redraw.
 * getView reuses a recycled row when one is passed, so view lookups and typeface setup run once
 * per inflated row. fill runs on every bind and sets the ticket name, address, status text,
 * customer name, relative time and a status-specific color and background.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.Ticket;

public class LvgHistoryAdapter extends BaseAdapter {
    /**
     * Private copy of the claims: both the constructor and notifyUpdates copy elements in, so
     * later changes to a caller's list do not reach the adapter unless notifyUpdates is called
     * again.
     */
    private final List<Claims> claims = new ArrayList<>();

    public LvgHistoryAdapter(List<Claims> claims) {
        // A null list leaves the adapter empty instead of failing.
        if (claims != null) {
            this.claims.addAll(claims);
        }
    }

    @Override
    public int getCount() {
        return claims.size();
    }

    @Override
    public Claims getItem(int position) {
        return claims.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so the same claim can get a different id after
        // notifyUpdates reorders or shortens the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; otherwise the holder stored in its
        // tag by an earlier call is taken back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_claim_item_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(claims.get(position));
        return convertView;
    }

    /**
     * Clears the list and then copies the argument in, so updatesClaims must be non-null because
     * ArrayList.addAll throws NullPointerException on null.
     */
    public void notifyUpdates(List<Claims> updatesClaims) {
        claims.clear();
        claims.addAll(updatesClaims);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private final TextView tvName, tvAddress, tvNumber, tvStatus, tvClaimDate;

        /**
         * Views are looked up and typefaces applied only here, once per inflated row, and not on
         * every bind.
         */
        ViewHolder(@NonNull View view) {
            tvName = (TextView) view.findViewById(R.id.customer_name);
            tvAddress = (TextView) view.findViewById(R.id.address_of_ticket);
            tvNumber = (TextView) view.findViewById(R.id.number_of_ticket);
            tvStatus = (TextView) view.findViewById(R.id.status_of_ticket);
            tvClaimDate = (TextView) view.findViewById(R.id.claim_date);

            TypefaceUtils.setTypeface(R.string.helveticaneue_medium, tvNumber);
            TypefaceUtils.setTypeface(R.string.helveticaneue_regular, new TextView[]{tvStatus, tvName});
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvAddress);
        }

        void fill(Claims claim) {
            tvNumber.setText(TextFormatterUtils.ticketName(claim));
            tvAddress.setText(claim.getAddress());
            tvStatus.setText(claim.getStatusText());
            // TextFormatterUtils.customerName receives the literal "No Name Assigned" along with
            // the claim.
            tvName.setText(TextFormatterUtils.customerName(claim, "No Name Assigned"));
            tvClaimDate.setText(DateUtils.getTimeAgo(claim.getUpdatedAt()));

            // Only these four statuses set a color and background; any other status leaves
            // whatever the reused view already shows.
            switch (Ticket.TicketStatus.getTicketStatusByStatus(claim.getStatus())) {
                case TICKET_STATUS_OPEN:
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.claim_open));
                    tvStatus.setBackgroundResource(R.drawable.status_shape_open);
                    break;
                case TICKET_STATUS_PROGRESS:
                    tvStatus.setBackgroundResource(R.drawable.status_shape_pending);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.claim_pending));
                    break;
                case TICKET_STATUS_CLOSED:
                    tvStatus.setBackgroundResource(R.drawable.status_shape_closed);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.claim_closed));
                    break;
                case TICKET_STATUS_ASSIGNED:
                    tvStatus.setBackgroundResource(R.drawable.status_shape_assigned);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.claim_assigned));
                    break;
            }
        }
    }
}
