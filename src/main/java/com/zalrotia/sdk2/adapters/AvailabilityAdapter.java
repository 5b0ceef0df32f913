/*
 * Lists availability entries in rows, copying the caller's list at construction. Each row may show
 * a day header, the entry's time or a prompt to add one, and a bottom line. A date row wires its
 * menu view to a shared listener that opens an AvailabilityDialog. View lookups and the typeface
 * are done once per inflated row, through a ViewHolder kept in the view's tag.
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
import com.zalrotia.sdk2.dialog.AvailabilityDialog;
import com.zalrotia.sdk2.model.Availability;

import java.util.LinkedList;
import java.util.List;

public class AvailabilityAdapter extends BaseAdapter {


    /**
     * Filled only by the constructor, so each position keeps the same entry.
     */
    private List<Availability> mObjects = new LinkedList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * One listener serves every row. Each tap builds and shows a new dialog with the adapter's
     * context.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AvailabilityDialog(context).show();
        }
    };

    public AvailabilityAdapter(Context context, List<Availability> objects) {
        this.mObjects.addAll(objects);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initViews(View convertView, ViewHolder holder) {
        holder.menuView = convertView.findViewById(R.id.menu_view);
        holder.contentBox = convertView.findViewById(R.id.content_box);
        holder.dayBox = convertView.findViewById(R.id.day_box);
        holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
        holder.lineView = convertView.findViewById(R.id.line_view);

        // The claimNumber field holds the view with id icon, and getView puts the availability
        // time into it.
        holder.claimNumber = (TextView) convertView.findViewById(R.id.icon);
        holder.claimNumber.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.roboto_light)));

    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Despite its name, this returns the Availability at the position. The cast matches the list's
     * element type.
     */
    Availability getAppointment(int position) {
        return ((Availability) getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvg_availabilities_list_item, parent, false);
            holder = new ViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Availability appointment = getAppointment(position);
        // Only date rows attach the menu listener. A non-date row leaves menuView's listener as it
        // was on the recycled view.
        if (appointment.isShowDate()) {
            holder.contentBox.setVisibility(View.VISIBLE);
            holder.dayBox.setVisibility(View.VISIBLE);
            holder.dayText.setText(appointment.getDay());

            holder.menuView.setOnClickListener(menuClickListener);
        } else {
            holder.contentBox.setVisibility(View.VISIBLE);
            holder.dayBox.setVisibility(View.GONE);

        }

        // A null time marks an empty slot, which shows the "Add Availability" text. Otherwise the
        // time string is shown and any click listener on that view is removed.
        if (appointment.getTime() == null) {
            holder.claimNumber.setText("Add Availability");

        } else {
            holder.claimNumber.setText(appointment.getTime());
            holder.claimNumber.setOnClickListener(null);
        }


        // INVISIBLE keeps the line's layout space when it is hidden.
        if (appointment.isShowLastLine()) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    class ViewHolder {
        private View contentBox, dayBox, menuView;
        private TextView dayText, claimNumber;
        private View lineView;
    }
}
