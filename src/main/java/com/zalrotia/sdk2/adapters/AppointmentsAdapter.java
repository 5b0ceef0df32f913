/*
 * Binds a fixed list of appointments to list rows, one row per appointment. The constructor copies
 * the caller's list, so later changes to that list do not reach the adapter. getView inflates a
 * row only when no recycled view is given, caches its child views in a ViewHolder stored as the
 * view's tag, and reads that holder back on reuse. It then fills the day header, claim number,
 * address and bottom line from the appointment at that position.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.model.Appointment;

import java.util.LinkedList;
import java.util.List;

public class AppointmentsAdapter extends BaseAdapter {


    /**
     * Only the constructor fills this list, so a position maps to the same appointment for the
     * adapter's whole life. A position outside 0..size-1 makes get throw
     * IndexOutOfBoundsException.
     */
    private List<Appointment> objects = new LinkedList<>();
    private LayoutInflater inflater;
    private Context context;


    private final View.OnClickListener claimNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private final View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public AppointmentsAdapter(Context context, List<Appointment> objects) {
        this.objects.addAll(objects);
        this.context = context;
        // The inflater is fetched once from the context and reused by every getView call that
        // needs a new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs only when a row is first inflated. The typeface and click listeners set here stay on
     * the view when it is recycled, so getView does not set them again.
     */
    private void initViews(View convertView, ViewHolder holder) {
        holder.contentBox = convertView.findViewById(R.id.content_box);
        holder.dayBox = convertView.findViewById(R.id.day_box);
        holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
        holder.lineView = convertView.findViewById(R.id.line_view);

        holder.claimNumber = (TextView) convertView.findViewById(R.id.customerN);
        holder.claimAddress = (TextView) convertView.findViewById(R.id.claimAddress);
        holder.claimAddress.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.roboto_light)));
        holder.claimAddress.setOnClickListener(addressClickListener);
        holder.claimNumber.setOnClickListener(claimNameClickListener);

    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, which stays valid because the list never changes after
        // construction.
        return position;
    }

    Appointment getAppointment(int position) {
        // getItem returns an element of the Appointment list, so this cast always succeeds.
        return ((Appointment) getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // A null convertView means no recycled row is available. Any other view passed in was
        // built here earlier and already carries a ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lvg_appointments_list_item, parent, false);
            holder = new ViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Appointment appointment = getAppointment(position);
        // A date row shows the day beside its own claim number and address.
        if (appointment.isShowDate()) {
            holder.contentBox.setVisibility(View.VISIBLE);
            holder.dayBox.setVisibility(View.VISIBLE);
            holder.dayText.setText(appointment.getDay());
            holder.claimNumber.setText(appointment.getClaimNumber());
            holder.claimAddress.setText(appointment.getAddress());

        } else {
            // GONE removes the day box from the layout. dayText keeps whatever text an earlier
            // appointment gave it, but that text stays hidden.
            holder.contentBox.setVisibility(View.VISIBLE);
            holder.dayBox.setVisibility(View.GONE);

            holder.claimNumber.setText(appointment.getClaimNumber());
            holder.claimAddress.setText(appointment.getAddress());

        }


        // INVISIBLE hides the line but keeps the space it takes in the layout, unlike GONE.
        if (appointment.isShowLastLine()) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Holds the findViewById results for one row so a rebind does no view lookups.
     */
    class ViewHolder {
        private View contentBox, dayBox;
        private TextView dayText, claimNumber, claimAddress;
        private View lineView;
    }
}
