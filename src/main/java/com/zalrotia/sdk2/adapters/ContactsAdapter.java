/*
 * Shows chat contacts built from a list of names. The adapter runs in one of two fixed modes,
 * chosen at construction. Without fading, rows show time, comment and message fields in set fonts.
 * With fading, those fields are hidden, and one selected row is marked while every other row is
 * faded. getView inflates a row only when no recycled view is given, caches its views in a
 * ViewHolder tag, and fills every row's icon and name.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.model.Contact;

import java.util.LinkedList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {


    private List<Contact> mObjects = new LinkedList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Index of the marked row in fade mode. It starts at 0, so the first row is marked until
     * setmSelected changes it.
     */
    private int mSelected;
    /**
     * Final, so each adapter takes the same branch in getView for its whole life.
     */
    private final boolean mFadeUnselected;

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public ContactsAdapter(Context context, List<String> objects, boolean fadeUnselected) {

        // Each name becomes a Contact, in the same order. An empty list gives an adapter with no
        // rows.
        for (String s : objects)
            this.mObjects.add(new Contact(s));
        this.context = context;
        mFadeUnselected = fadeUnselected;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelected = 0;
    }

    Contact getContact(int position) {
        return ((Contact) getItem(position));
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
        // Positions double as ids. The list is fixed after construction.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // Lookups run only for a new row. A recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvg_chat_contatcts_list_item, parent, false);
            holder = new ViewHolder();
            holder.selection = convertView.findViewById(R.id.viewSelected);
            holder.fade = convertView.findViewById(R.id.viewFade);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.customerN);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.comment = (TextView) convertView.findViewById(R.id.claimAddress);
            holder.messages = (TextView) convertView.findViewById(R.id.messages);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final Contact contact = getContact(position);
        holder.icon.setImageResource(contact.getIcon());
        holder.icon.setOnClickListener(photoClickListener);

        holder.title.setText(contact.getName());
        // The name typeface is looked up and set on every bind.
        holder.title.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_medium)));

        if (!mFadeUnselected) {
            // Only row 0 gets its time set here, with "Just Now".
            if (position == 0)
                holder.time.setText("Just Now");
            holder.selection.setVisibility(View.GONE);
            holder.fade.setVisibility(View.GONE);

            holder.time.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_medium)));
            holder.comment.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_roman)));
            holder.messages.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_roman)));
        } else {
            // These fields are hidden, never removed. Because the mode is final, no bind in this
            // adapter makes them visible again.
            holder.time.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
            holder.messages.setVisibility(View.GONE);
            // With mSelected at 2, row 2 shows the selection view and no fade. Rows 0, 1, 3 and
            // later show the fade view and no selection.
            if (mSelected == position) {
                holder.selection.setVisibility(View.VISIBLE);
                holder.fade.setVisibility(View.GONE);
            } else {
                holder.selection.setVisibility(View.GONE);
                holder.fade.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Only the field changes, with no notify call. Visible rows show the new selection once they
     * are rebound, for example after notifyDataSetChanged.
     */
    public void setmSelected(int mSelected) {
        this.mSelected = mSelected;
    }


    /**
     * Caches one row's child views so a rebind does no findViewById lookups.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView title, time, comment, messages;
        private View selection, fade;
    }
}
