/*
 * Shows report photos in a drag-reorderable list where each tap flips a photo's selected flag.
 * Each item is a pair of a photo and its flag. A tap replaces that pair and redraws the row. It
 * then hands the adapter's whole list to the presenter, obtained through the callback, as its
 * selected photos. Last, it posts an EventReportUpdate on the default EventBus so listeners can
 * refresh.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;

public class ReportSelectAdapter extends DragItemAdapter<Pair<Photo, Boolean>, ReportSelectAdapter.ViewHolder> {
    private final Callback callback;
    private int mLayoutId;

    public ReportSelectAdapter(ArrayList<Pair<Photo, Boolean>> list, int layoutId, Callback callback) {
        mLayoutId = layoutId;
        setItemList(list);
        this.callback = callback;
    }

    @Override
    public long getUniqueItemId(int position) {
        // Uses the photo id as the stable id the drag library needs, falling back to the position
        // when the id is null; the id is cut to an int here.
        return mItemList.get(position).first.getId() != null ? mItemList.get(position).first.getId().intValue() : position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final Photo item = mItemList.get(position).first;
        final boolean isSelect = mItemList.get(position).second;


        ImageUtils.loadPhotoImage(holder.imageView, item);
        holder.itemView.setTag(mItemList.get(position));
        // The listener keeps the position and flag from this bind; notifyItemChanged in
        // toggleSelection rebinds the row, so the next tap sees the flipped flag.
        holder.itemView.setOnClickListener(view -> toggleSelection(position, item, isSelect, view));
        holder.ivSelected.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        // The delete control in the item layout is only ever hidden by this adapter.
        holder.rlDelete.setVisibility(View.GONE);

    }

    private void toggleSelection(final int position, Photo item, boolean isSelect, View view) {
        // Pairs are immutable, so the flag is flipped by storing a new pair, e.g. (photo, false)
        // becomes (photo, true).
        mItemList.set(position, new Pair<>(item, !isSelect));
        notifyItemChanged(position);
        callback.getPresenter().selectedPhotos = (ArrayList<Pair<Photo, Boolean>>) getItemList();
        EventBus.getDefault().post(new EventReportUpdate());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView imageView;
        ImageView ivSelected;
        RelativeLayout rlDelete;

        ViewHolder(final View itemView) {
            // The view with id item_layout is the drag handle, and the true argument lets a long
            // press on it start the drag.
            super(itemView, R.id.item_layout, true);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            ivSelected = (ImageView) itemView.findViewById(R.id.image_status);
            rlDelete = itemView.findViewById(R.id.rlDelete);
        }
    }

    public interface Callback {
        ReportPresenter getPresenter();

    }

}
