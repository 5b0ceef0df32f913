/*
 * Shows ticket photos in a RecyclerView, loading each row's image from the Photo at that position
 * through ImageUtils. Item lookup, inflation and the click listener come from LvgBaseAdapter, and
 * a tap on a row reports that row's adapter position to the listener.
 */
package com.zalrotia.sdk2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;

import restmodule.models.ticket.photos.Photo;

public class PhotosAdapter extends LvgBaseAdapter<Photo, PhotosAdapter.ItemViewHolder> {

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    Photo photo = getItem(position);
    ImageUtils.loadPhotoImage(holder.preview, photo);
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ItemViewHolder(inflate(parent, R.layout.lvg_claim_photos_item), adapterClickListener);
  }

  static class ItemViewHolder extends RecyclerView.ViewHolder {

    private final ImageView preview;

    ItemViewHolder(View itemView, OnAdapterClickListener adapterClickListener) {
      super(itemView);
      preview = (ImageView) itemView.findViewById(R.id.claim_preview);

      // The position is read when the tap happens, so it matches the adapter's current data rather
      // than the data at creation time.
      itemView.setOnClickListener(v -> onItemViewClicked(adapterClickListener, v));
    }

    private void onItemViewClicked(OnAdapterClickListener adapterClickListener, View v) {
      adapterClickListener.onItemClick(getAdapterPosition());
    }
  }
}
