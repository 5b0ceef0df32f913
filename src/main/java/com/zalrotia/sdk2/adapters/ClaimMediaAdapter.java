/*
 * Shows claim media as RecyclerView tiles: video, audio or photo. Every bind first hides all
 * overlays, then shows the ones for the item's type, so a reused holder carries nothing over from
 * its previous item. add appends items and clear empties the list, and each then calls
 * notifyDataSetChanged. Tile clicks go to an optional listener with the view and its position.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

public class ClaimMediaAdapter extends RecyclerView.Adapter<ClaimMediaAdapter.ViewHolder> {

    /**
     * Changed only through add and clear, each of which redraws every bound tile.
     */
    private List<MediaItem> mObjects = new ArrayList<>();

    /**
     * May be null. Clicks are then ignored.
     */
    private OnItemClickListener mItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lvg_claim_media_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MediaItem item = mObjects.get(i);

        // Resetting first matters. A holder that last showed audio (mic icon and time) and is now
        // bound to a photo would otherwise still show the mic.
        clearHolder(viewHolder);
        // A type other than VIDEO (0), AUDIO (1) or PHOTO (2) matches no case, so the tile stays
        // fully cleared.
        switch (item.getType()) {
            case MediaItem.VIDEO:
                showVideo(viewHolder, item, i);
                break;
            case MediaItem.AUDIO:
                showAudio(viewHolder, item);
                break;
            case MediaItem.PHOTO:
                showPhoto(viewHolder, item, i);
                break;
        }
    }

    private void clearHolder(ViewHolder holder) {
        holder.preview.setVisibility(View.GONE);
        holder.micIcon.setVisibility(View.GONE);
        holder.cameraIcon.setVisibility(View.GONE);
        holder.mediaTime.setVisibility(View.GONE);
        holder.borderSelected.setVisibility(View.GONE);
    }

    private void showAudio(ViewHolder holder, MediaItem item) {
        holder.micIcon.setVisibility(View.VISIBLE);
        holder.mediaTime.setVisibility(View.VISIBLE);
        holder.mediaTime.setText("03:30");
        // The typeface is applied on every audio bind, not once per holder.
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, holder.mediaTime);
    }

    private void showPhoto(ViewHolder holder, MediaItem item, int position) {
        holder.preview.setVisibility(View.VISIBLE);
        // Photos show only the preview, using a fixed drawable rather than anything taken from the
        // item.
        holder.preview.setImageResource(R.drawable.claim_screen);

    }

    /**
     * borderSelected is cleared in clearHolder; only this method can show it, so a reused holder
     * bound as audio or photo shows no border.
     */
    private void showVideo(ViewHolder holder, MediaItem item, int position) {
        holder.preview.setVisibility(View.VISIBLE);
        holder.cameraIcon.setVisibility(View.VISIBLE);
        holder.preview.setImageResource(R.drawable.claim_screen);
        final View borderSelected = holder.borderSelected;
        // The choice is by list index, not by item. For the list [VIDEO, VIDEO], only the second
        // tile shows the border.
        if (position == 1)
            borderSelected.setVisibility(View.VISIBLE);
        else
            borderSelected.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    /**
     * Appends without removing anything. notifyDataSetChanged then rebinds all visible tiles.
     */
    public void add(List<MediaItem> items) {

        mObjects.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the list, leaving getItemCount at 0.
     */
    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Non-static so it can read the adapter's mItemClickListener, which means each holder keeps a
     * reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView preview;
        protected ImageView micIcon;
        protected ImageView cameraIcon;
        protected TextView mediaTime;
        protected View borderSelected;


        public ViewHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.claim_preview);
            micIcon = (ImageView) view.findViewById(R.id.claim_mic_icon);
            cameraIcon = (ImageView) view.findViewById(R.id.claim_camera_icon);
            mediaTime = (TextView) view.findViewById(R.id.claim_time);
            borderSelected = view.findViewById(R.id.border_blue);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getPosition gives the holder's layout position at click time.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Carries only a type code. The constructor accepts any int, and onBindViewHolder leaves a
     * tile blank for codes it does not know.
     */
    public static class MediaItem {
        public static final int VIDEO = 0;
        public static final int AUDIO = 1;
        public static final int PHOTO = 2;

        private final int mType;

        public MediaItem(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
