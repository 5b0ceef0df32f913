/*
 * Shows a report's photos in a drag-and-drop list, with a delete button on each item. Deleting
 * removes the photo from the list, tells the presenter obtained through Callback that the photo is
 * no longer selected, and posts an EventReportUpdate on the default EventBus.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;

public class ReportDragDropAdapter extends DragItemAdapter<Photo, ReportDragDropAdapter.ViewHolder> {

    private final Callback callback;
    /**
     * Layout inflated for every item, supplied by the caller.
     */
    private int mLayoutId;


    public ReportDragDropAdapter(ArrayList<Photo> list, int layoutId, Callback callback
    ) {
        super();
        mLayoutId = layoutId;
        setItemList(list);
        this.callback = callback;
    }

    @Override
    public long getUniqueItemId(int position) {
        // Stable id used while dragging: the photo id as an int, or the position when the photo
        // has no id.
        return mItemList.get(position).getId() != null ? mItemList.get(position).getId().intValue() : position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        Photo photo = mItemList.get(position);
        ImageUtils.loadPhotoImage(holder.imageView, photo);
        holder.itemView.setTag(mItemList.get(position));

        holder.ivSelected.setVisibility(View.GONE);
        holder.rlDelete.setVisibility(View.VISIBLE);
        // The position is captured at bind time; the full rebind after each delete rebinds the
        // remaining items with their new positions.
        holder.rlDelete.setOnClickListener(v -> onDeleteClicked(position, photo, v));
    }

    private void onDeleteClicked(int position, Photo photo, View v) {
        removeItem(position);
        notifyItemRangeChanged(position, getItemCount());
        notifyDataSetChanged();

        callback.getPresenter().setSelectedPhoto(photo, false);
        EventBus.getDefault().post(new EventReportUpdate());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView imageView;
        ImageView ivSelected;
        RelativeLayout rlDelete;

        ViewHolder(final View itemView) {
            // Dragging is started from the item_layout view, and only by a long press.
            super(itemView, R.id.item_layout, true);
            imageView = itemView.findViewById(R.id.image);
            ivSelected = itemView.findViewById(R.id.image_status);
            rlDelete = itemView.findViewById(R.id.rlDelete);
        }

    }

    public interface Callback {
        ReportPresenter getPresenter();
    }
}
