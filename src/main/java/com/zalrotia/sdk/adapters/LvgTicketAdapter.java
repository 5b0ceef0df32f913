/*
 * Binds a list of claims to rows of the claim selection layout, showing customer name, address,
 * reference number and colored status. Each new row looks up its four TextViews and loads its
 * typefaces once, then stores them in a ViewHolder tag; reused rows skip that and only rebind
 * text. notifyUpdates refills the list given to the constructor in place, so the caller's list
 * object changes too.
 */
package com.zalrotia.sdk.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk2.R;

import java.util.List;

public class LvgTicketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Claims> claims;
    private Context context;

    private static class ViewHolder {
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvNumber;
        private TextView tvStatus;
    }

    public LvgTicketAdapter(Context context, List<Claims> claims) {
        this.inflater = LayoutInflater.from(context);
        this.claims = claims;
        this.context = context;
    }

    private String getCustomerName(Claims ticket) {

        // Both names must be non-null and non-empty; otherwise the row shows "No Name Assigned",
        // e.g. first name "Ann" with an empty last name.
        return (ticket.getFirstName() != null && !ticket.getFirstName().isEmpty() && ticket.getLastName() != null && !ticket.getLastName().isEmpty()) ?
                ticket.getFirstName() + " " + ticket.getLastName() : "No Name Assigned";
    }

    private void init(ViewHolder viewHolder, Claims claims) {

        if (claims != null) {
            String refUid = claims.getReferenceUID();
            if (refUid != null && !refUid.isEmpty()) {
                viewHolder.tvNumber.setText("#" + refUid);
            } else {
                // Without a reference UID, locally created claims show no number and others show
                // their numeric id, such as "#17".
                viewHolder.tvNumber.setText(claims.isLocal() ? "" : "#" + Integer.toString(claims.getTicketId()));
            }

            viewHolder.tvAddress.setText(claims.getAddress());
            viewHolder.tvStatus.setText(claims.getStatusText());

            // getStatusColor is skipped for empty status text, so such a row keeps whatever text
            // color it already had.
            if (!TextUtils.isEmpty(claims.getStatusText())) {
                viewHolder.tvStatus.setTextColor(claims.getStatusColor(context));
            }

            viewHolder.tvName.setText(getCustomerName(claims));
        }
    }

    private void initViews(View convertView, ViewHolder holder) {
        holder.tvName = (TextView) convertView.findViewById(R.id.customer_name);
        holder.tvAddress = (TextView) convertView.findViewById(R.id.address_of_ticket);
        holder.tvNumber = (TextView) convertView.findViewById(R.id.number_of_ticket);
        holder.tvStatus = (TextView) convertView.findViewById(R.id.status_of_ticket);
        // Typefaces are created here, once per inflated row, not on every bind.
        setTypefaces(holder);
    }

    private void setTypefaces(ViewHolder viewHolder) {
        AssetManager manager = context.getAssets();
        Typeface tfNumberAndStatus = Typeface.createFromAsset(
                manager, context.getString(R.string.typeface_avenir_next_ltpro_demi_cn));
        Typeface tfRegular = Typeface.createFromAsset(
                manager, context.getString(R.string.typeface_avenir_next_ltpro_medium_cn));
        Typeface tfName = Typeface.createFromAsset(
                manager, context.getString(R.string.typeface_avenir_next_ltpro_medium));

        viewHolder.tvNumber.setTypeface(tfNumberAndStatus);
        viewHolder.tvStatus.setTypeface(tfRegular);
        viewHolder.tvAddress.setTypeface(tfName);
        viewHolder.tvName.setTypeface(tfName);
    }

    @Override
    public int getCount() {
        return claims.size();
    }

    @Override
    public Object getItem(int index) {
        return claims.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, since the list view
            // attaches rows itself.
            view = inflater.inflate(R.layout.select_claim_item, parent, false);
            viewHolder = new ViewHolder();
            initViews(view, viewHolder);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        init(viewHolder, claims.get(index));

        return view;
    }

    public void notifyUpdates(List<Claims> claims) {
        // Copies the new claims into the list the constructor received rather than replacing the
        // reference.
        this.claims.clear();
        this.claims.addAll(claims);
        // Both notifications are sent: observers first hear that the data changed, then that it is
        // invalidated.
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }
}
