/*
 * Shows audio recordings in a list, reading them from the static CommonSingleton.audioList rather
 * than from a list of its own. getView inflates a row only when no recycled view is given, keeps
 * its text views in a ViewHolder tag, and then writes the claim number, date, length and sync
 * percentage of the entry at that position. The count and the items always reflect the shared list
 * at the moment of each call.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.model.AudioEntity;
import com.zalrotia.sdk2.utils.CommonSingleton;

public class AudioViewAdapter extends BaseAdapter {


    @Override
    public int getCount() {
        // The adapter holds no copy, so a change to the shared list shows up in the count right
        // away. The list view only redraws when it asks again.
        return CommonSingleton.audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return CommonSingleton.audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index into the shared list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // A view is inflated and its holder built only when the list view passes no view to
        // recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvg_audio_view_list_item, parent, false);
            holder = new ViewHolder();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The entry is fetched again by position, so it must still be in range when the row is
        // drawn.
        init(holder, CommonSingleton.audioList.get(position));
        return convertView;
    }

    private void init(ViewHolder holder, AudioEntity audioEntity) {

        setData(holder, audioEntity);

    }

    private void initViews(ViewHolder holder, View convertView) {
        // Lookups and typefaces are done once per inflated row. setData only changes the text on
        // later binds.
        holder.mTime = (TextView) convertView.findViewById(R.id.time);
        holder.mLength = (TextView) convertView.findViewById(R.id.length);
        holder.mClaimName = (TextView) convertView.findViewById(R.id.customerN);
        holder.mProgress = (TextView) convertView.findViewById(R.id.progress);
        holder.mSyncTv = (TextView) convertView.findViewById(R.id.sync_tv);
        holder.mClaimTv = (TextView) convertView.findViewById(R.id.claimName);
        holder.mainBox = convertView.findViewById(R.id.main_box);

        TypefaceUtils.setTypeface(R.string.helveticaneue_roman,
                holder.mTime,
                holder.mLength,
                holder.mClaimName,
                holder.mProgress,
                holder.mSyncTv,
                holder.mClaimTv);

    }

    private void setData(ViewHolder holder, AudioEntity audioEntity) {

        // The claim number is shown with a prefix: a claim number of 123 becomes "Claim #123".
        holder.mClaimName.setText("Claim #" + audioEntity.getClaimNumber());
        holder.mTime.setText(audioEntity.getDate());
        holder.mLength.setText(audioEntity.getVideoLength());

        // The sync value gets a percent sign: 42 becomes "42%".
        holder.mProgress.setText(audioEntity.getSyncPersent() + "%");
    }


    private static class ViewHolder {

        TextView mClaimName, mClaimTv;

        TextView mSyncTv;

        TextView mTime;
        TextView mLength;
        TextView mProgress;

        View mainBox;

    }

}
