/*
 * Lists a claim's videos in a ListView, each row showing the claim number, creation time,
 * duration, upload progress and a first-frame thumbnail. Rows are recycled through a holder tagged
 * on the view. getView binds each row through init and setData, and every row shows the same claim
 * number given to the constructor.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.video.Video;

/**
 * Adapter for video views
 */
public class VideoViewsAdapter extends BaseAdapter {
    private String claimNumber;
    private List<Video> videos = new ArrayList<>();

    public VideoViewsAdapter(List<Video> videos, String claimNumber) {
        // Videos are copied into the adapter's own list, so later changes to the caller's list do
        // not show here.
        this.videos.addAll(videos);
        this.claimNumber = claimNumber;
    }

    private static class ViewHolder {
        private TextView claimTv;
        private TextView claimName;
        private TextView syncTv;
        private TextView time;
        private TextView length;
        private TextView progress;
        private ImageView icon;
        private View mainBox;
    }


    private void init(ViewHolder holder, Video video) {
        setData(holder, video);
    }

    private void initViews(ViewHolder holder, View view){
        holder.time =  view.findViewById(R.id.time);
        holder.length = view.findViewById(R.id.length);
        holder.icon = view.findViewById(R.id.icon);
        holder.claimName = view.findViewById(R.id.customerN);
        holder.progress = view.findViewById(R.id.progress);

        holder.syncTv = view.findViewById(R.id.sync_tv);
        holder.claimTv = view.findViewById(R.id.claimName);
        holder.mainBox = view.findViewById(R.id.main_box);

        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, new TextView[]{holder.time, holder.length, holder.claimName,
                holder.progress, holder.syncTv, holder.claimTv});
    }

    private void setData(ViewHolder holder, Video data){
        //Header
        holder.claimName.setText(claimNumber);
        // Time, length and progress are cleared when absent, so a recycled row does not keep text
        // from an earlier video.
        if(data.getCreatedAt() != null){
            // The creation date is formatted with the video list pattern from DateUtils, using the
            // row's context.
            holder.time.setText(DateUtils.dateToDeviceFormat(holder.time.getContext(), DateUtils.videoListPatternCode(), data.getCreatedAt()));
        } else {
            holder.time.setText("");
        }
        if(data.getDuration() != null) {
            // The duration is read as whole seconds, dropping any fraction, and formatted with the
            // video pattern.
            String length = DateUtils.convertSecondsToFormat(data.getDuration().intValue(), DateUtils.videoPatternCode());
            holder.length.setText(length);
        } else {
            holder.length.setText("");
        }
        if(data.getUploadProgress() != null){
            // The progress value is filled into the sync_percents string resource.
            holder.progress.setText(  holder.progress.getContext().getString(R.string.sync_percents, data.getUploadProgress() ));
        } else {
            holder.progress.setText("");
        }

        //Thumbs
        if(data.getContent().getView() != null && data.getContent().getView().getVideoFirstFrame().getReady()){
            if(data.getId() != null) {
                ImageUtils.loadImageWithHeaders(holder.icon, data.getContent().getView().getVideoFirstFrame().getUrl(), R.drawable.internet_connection_error_video);
            } else if(data.getContent().getView().getVideoFirstFrame().getUrl() != null){
                ImageUtils.loadImage(holder.icon, data.getContent().getView().getVideoFirstFrame().getUrl());
            }
        }
    }



    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return videos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position is used as the item id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated, its views are looked up and the holder is tagged onto it;
        // recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvg_video_view_list_item, parent, false);
            holder = new ViewHolder();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Video data = videos.get(position);
        init(holder, data);

        return convertView;
    }

}
