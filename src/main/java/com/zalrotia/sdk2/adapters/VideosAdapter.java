/*
 * Shows a list of video demonstrations, one recycler item each. Binding adds up the durations of
 * an item's videos and shows the total as a length label, which is hidden when the total is zero.
 * It then loads the first frame of the first video whose frame is marked ready as the preview.
 * Each view holder looks up its views once, tints the camera icon gray when created, and reports
 * clicks to the adapter's listener using the adapter position.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.model.VideoDemonstration;
import com.zalrotia.sdk2.utils.DateUtils;

import restmodule.models.ticket.video.Video;

public class VideosAdapter extends LvgBaseAdapter<VideoDemonstration, VideosAdapter.ItemViewHolder> {
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Preview and label are cleared first because holders are recycled, so a row with no ready
        // frame or no duration does not keep the previous row's image or text.
        VideoDemonstration item = getItem(position);

        holder.preview.setImageBitmap(null);
        holder.length.setText(null);

        // Null videos and null durations are skipped, so durations 30, null and 45 give a total of
        // 75 seconds.
        int totalDuration = 0;
        for (Video video : item.getList()) {
            if (video != null && video.getDuration() != null) {
                totalDuration += video.getDuration();
            }
        }

        holder.length.setVisibility(totalDuration == 0 ? View.GONE : View.VISIBLE);
        holder.length.setText(DateUtils.convertSecondsToFormat(totalDuration, DateUtils.videoPatternCode()));

        // Only the first video whose first frame exists and reports ready is used; earlier videos
        // without a ready frame are passed over.
        for (Video video : item.getList()) {
            if (video.getContent() == null || video.getContent().getView() == null || video.getContent().getView().getVideoFirstFrame() == null || !video.getContent().getView().getVideoFirstFrame().getReady())
                continue;

            if (video.getContent() == null || video.getContent().getView() == null || video.getContent().getView().getVideoFirstFrame() == null)
                break;

            // A video with an id loads through loadImageWithHeaders, with the connection-error
            // drawable as its fallback; a video without an id loads its URL plainly, and a null
            // URL ends binding with the icon left gray.
            if (video.getId() != null) {
                ImageUtils.loadImageWithHeaders(holder.preview, video.getContent().getView().getVideoFirstFrame().getUrl(), R.drawable.internet_connection_error_video);
            } else {
                if (video.getContent().getView().getVideoFirstFrame().getUrl() == null) {
                    return;
                }

                ImageUtils.loadImage(holder.preview, video.getContent().getView().getVideoFirstFrame().getUrl());
            }


            // The icon turns white only once a preview load has started, so a white icon marks an
            // item that has a frame.
            holder.claimCameraIcon.setColorFilter(holder.getContext().getResources().getColor(R.color.white));
            break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflate(parent, R.layout.lvg_claim_video_item), adapterClickListener);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView preview, claimCameraIcon;
        private final TextView length;
        private final Context context;

        ItemViewHolder(View itemView, OnAdapterClickListener onAdapterClickListener) {
            super(itemView);
            preview = itemView.findViewById(R.id.claim_preview);
            length = itemView.findViewById(R.id.length);
            claimCameraIcon = itemView.findViewById(R.id.claim_camera_icon);

            // Clicks report getAdapterPosition at click time, not the position the holder was
            // bound at.
            itemView.setOnClickListener(view -> dispatchItemClick(onAdapterClickListener, view));
            context = itemView.getContext();

            claimCameraIcon.setColorFilter(getContext().getResources().getColor(R.color.gray));
        }

        private void dispatchItemClick(OnAdapterClickListener onAdapterClickListener, View view) {
            onAdapterClickListener.onItemClick(this.getAdapterPosition());
        }

        public Context getContext() {
            return context;
        }
    }
}
