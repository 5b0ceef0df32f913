/*
 * Feeds Photo thumbnails into a grid through a BaseAdapter, inflating photo_grid_item rows and
 * keeping their ImageViews in a ViewHolder stored in the row's tag. On each bind, init picks which
 * image URL to load from the photo's content view, depending on whether the photo has an id. The
 * adapter holds the list by reference, and notifyUpdates swaps it out.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;

import java.util.List;

import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.photos.View;

/**
 * The short name View refers to the photo model's View type imported from restmodule, so Android's
 * View is written out in full throughout.
 */
public class LvgPhotoGridAdapter extends BaseAdapter {

    private List<Photo> claims;
    private LayoutInflater inflater;
    private Context context;

    public LvgPhotoGridAdapter(Context context, List<Photo> claims) {
        inflater = LayoutInflater.from(context);
        // The list must not be null, because getCount calls size() on it.
        this.claims = claims;
        this.context = context;
    }

    private void initViews(android.view.View convertView, ViewHolder viewHolder, int position) {
        viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
        viewHolder.imageStatus = (ImageView) convertView.findViewById(R.id.image_status);
    }

    private void init(ViewHolder viewHolder, Photo photo, int pos) {
        Integer id = photo.getId();
        ImageView photoImage = viewHolder.image;
        View content = photo.getContent().getView();
        // When the photo has an id, the medium URL is loaded with loadImageWithHeaders; when it
        // has none, the large URL is loaded with plain loadImage. For example, id 7 loads the
        // medium URL with headers, and a null id loads the large URL.
        if (id != null) {
            String url = content.getMedium().getUrl();
            ImageUtils.loadImageWithHeaders(photoImage, url);
        } else {
            ImageUtils.loadImage(photoImage, content.getLarge().getUrl());
        }
    }

    @Override
    public int getCount() {
        return claims.size();
    }

    @Override
    public Object getItem(int position) {
        return claims.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated and their views looked up only when no reusable row is passed in; a
        // recycled row reuses the holder already stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_grid_item, parent, false);
            viewHolder = new ViewHolder();
            initViews(convertView, viewHolder, position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        init(viewHolder, claims.get(position), position);
        return convertView;
    }

    /**
     * Replaces the shown list with the caller's new list, kept itself and not copied.
     */
    public void notifyUpdates(List<Photo> updatedClaims) {
        this.claims = updatedClaims;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    private static class ViewHolder {
        private ImageView image;
        private ImageView imageStatus;
    }

}
