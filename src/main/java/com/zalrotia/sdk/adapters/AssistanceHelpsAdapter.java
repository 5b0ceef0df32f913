package com.zalrotia.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the help messages of the assistance overlay: one text row per message.
 */
public class AssistanceHelpsAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given; changes to it need notifyDataSetChanged to show.
     */
    private final List<String> messages;

    public AssistanceHelpsAdapter(List<String> messages) {
        // A ticket without messages gives an empty list rather than a crash.
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public String getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView like the ones this adapter makes.
        TextView messageView = convertView instanceof TextView ? (TextView) convertView : createRow(parent.getContext());
        messageView.setText(getItem(position));
        return messageView;
    }

    @NonNull
    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        int padding = CommonUtils.dpToPx(6);
        row.setPadding(padding, padding, padding, padding);
        // Rows of a list view take AbsListView layout params, matched to the list width here.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CommonUtils.setTextNormalSize(row, R.dimen.guide_adapter_text_size);
        return row;
    }
}
