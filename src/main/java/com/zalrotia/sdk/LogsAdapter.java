/*
 * Shows a list of log strings in an AdapterView. It inflates one item_logs row per visible
 * position and reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package com.zalrotia.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotia.sdk2.R;

import java.util.List;

public class LogsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes to the caller's list appear once the view refreshes; the count
     * and the rows read it directly.
     */
    private List<String> mLogs;

    public LogsAdapter(Context context, List<String> logs) {
        mInflater = LayoutInflater.from(context);
        mLogs = logs;
    }

    @Override
    public int getCount() {
        return mLogs.size();
    }

    @Override
    public Object getItem(int i) {
        return mLogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row stores its holder as its tag. A recycled convertView already carries one,
        // which avoids another findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_logs, null);
            holder = new ViewHolder();
            holder.log = ((TextView) convertView.findViewById(R.id.log_txt));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.log.setText(mLogs.get(position));

        return convertView;
    }

    private static class ViewHolder {
        TextView log;
    }

}
