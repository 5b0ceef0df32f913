/*
 * Binds ticket notes into a RecyclerView on top of LvgBaseNotesAdapter, using the inherited
 * getItem, getAuthorName and adapterClickListener together with separate note and load-more rows.
 * Note rows show the author name, creation time, content and avatar. The load-more row shows a
 * spinning progress image. A row click goes from ItemViewHolder through notifyItemClicked to
 * whatever adapterClickListener holds at the moment of the click.
 */
package com.zalrotia.sdk2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import restmodule.models.ticket.Author;
import restmodule.models.ticket.Customer;
import restmodule.models.ticket.notes.Note;

public class LvgNotesAdapter extends LvgBaseNotesAdapter<LvgNotesAdapter.ItemViewHolder,
        LvgBasePaginationAdapter.DefaultLoadMoreViewHolder> {

    public LvgNotesAdapter(@Nullable Customer customer) {
        super(customer);
    }

    /**
     * Reads the listener at click time, so a listener set after the holder was created is still
     * used; with none set, the click is dropped.
     */
    private void notifyItemClicked(final int pos) {
        if (adapterClickListener != null) {
            adapterClickListener.onItemClick(pos);
        }
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int position) {
        final Note item = getItem(position);
        holder.nameTv.setText(getAuthorName(item, holder.nameTv.getContext()));
        // The value from getCreatedAt() is converted with getTime() before DateUtils.getTimeAgo
        // formats it.
        holder.timeTv.setText(DateUtils.getTimeAgo(item.getCreatedAt().getTime()));
        holder.commentTv.setText(item.getContent());
        Author author = item.getAuthor();
        ImageUtils.showAvatar(holder.profileAvatar, author, R.drawable.ic_user_vector);
    }

    @Override
    protected void onBindLoadMoreViewHolder(LvgBasePaginationAdapter.DefaultLoadMoreViewHolder holder, int position) {
        // A fresh rotation is loaded on each bind and set to repeat without end, so the progress
        // image keeps spinning for as long as the animation stays on the view.
        Animation rotation = AnimationUtils.loadAnimation(
                holder.ivLoadMoreProgress.getContext(), R.anim.spinner_rotation);
        rotation.setRepeatCount(Animation.INFINITE);
        holder.ivLoadMoreProgress.startAnimation(rotation);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // The method reference becomes the holder's click target, which ties every row click back
        // to this adapter.
        return new ItemViewHolder(LvgBaseAdapter.inflate(parent, R.layout.list_item_notes), this::notifyItemClicked);
    }

    @Override
    protected LvgBasePaginationAdapter.DefaultLoadMoreViewHolder onCreateLoadMoreViewHolder(ViewGroup parent) {
        return new LvgBasePaginationAdapter.DefaultLoadMoreViewHolder(LvgBaseAdapter.inflate(parent, R.layout.item_load_more));
    }

    /**
     * Caches the row's views and applies one typeface to all three text views once, when the
     * holder is created.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTv, commentTv, timeTv;
        private final CircleImageView profileAvatar;

        ItemViewHolder(View view, @NonNull LvgBaseAdapter.OnAdapterClickListener listener) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.whom_name);
            commentTv = (TextView) view.findViewById(R.id.claimAddress);
            timeTv = (TextView) view.findViewById(R.id.time);
            profileAvatar = (CircleImageView) view.findViewById(R.id.profile_avatar);

            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, new TextView[]{nameTv, commentTv, timeTv});

            view.setOnClickListener(v -> dispatchItemClick(listener, v));
        }

        private void dispatchItemClick(@NonNull LvgBaseAdapter.OnAdapterClickListener listener, View v) {
            // Reports the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // (-1) while an update is waiting for layout.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
