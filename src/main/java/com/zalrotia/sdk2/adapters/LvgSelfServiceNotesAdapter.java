/*
 * Binds self-service ticket notes through LvgBaseNotesAdapter, using the inherited getItem,
 * getAuthorName and adapterClickListener. Note rows from item_self_service_note show the author
 * name, avatar, creation time and content. The load-more row from item_load_more shows a spinning
 * progress image. Clicks go from ItemViewHolder to notifyItemClicked and then to whichever
 * listener is set at that moment.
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
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Customer;
import restmodule.models.ticket.notes.Note;

public class LvgSelfServiceNotesAdapter extends LvgBaseNotesAdapter<LvgSelfServiceNotesAdapter.ItemViewHolder,
        LvgBasePaginationAdapter.DefaultLoadMoreViewHolder> {

    public LvgSelfServiceNotesAdapter(@Nullable Customer customer) {
        super(customer);
    }

    /**
     * Reads the listener at click time, so one set after the holders were built is still used;
     * with none set, the click is dropped.
     */
    private void notifyItemClicked(final int pos) {
        if (adapterClickListener != null) {
            adapterClickListener.onItemClick(pos);
        }
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int position) {
        final Note item = getItem(position);
        UserProfile author = item.getAuthor();
        holder.tvContactName.setText(getAuthorName(item, holder.tvContactName.getContext()));
        // The avatar is requested through ImageUtils only when both the author and their image
        // avatar exist, and ic_user_vector is passed for both drawable arguments.
        if (author != null && author.getImageAvatar() != null) {
            ImageUtils.loadSmallUserAvatar(holder.ivContactAvatar,
                    author,
                    R.drawable.ic_user_vector,
                    R.drawable.ic_user_vector);
        } else {
            // Setting the default image explicitly matters because holders are reused; without it,
            // a row could keep the avatar of the note it showed before.
            holder.ivContactAvatar.setImageResource(R.drawable.ic_user_vector);
        }
        // The value from getCreatedAt() is converted with getTime() before DateUtils.getTimeAgo
        // formats it.
        holder.tvNoteDate.setText(DateUtils.getTimeAgo(item.getCreatedAt().getTime()));
        holder.tvMessage.setText(item.getContent());
    }

    @Override
    protected void onBindLoadMoreViewHolder(LvgBasePaginationAdapter.DefaultLoadMoreViewHolder holder, int position) {
        // A new rotation is loaded on every bind and repeats without end, so the progress image
        // spins for as long as the animation stays on the view.
        Animation rotation = AnimationUtils.loadAnimation(
                holder.ivLoadMoreProgress.getContext(), R.anim.spinner_rotation);
        rotation.setRepeatCount(Animation.INFINITE);
        holder.ivLoadMoreProgress.startAnimation(rotation);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // The method reference becomes the holder's click target, which ties every row click back
        // to this adapter.
        return new ItemViewHolder(LvgBaseAdapter.inflate(parent, R.layout.item_self_service_note), this::notifyItemClicked);
    }

    @Override
    protected LvgBasePaginationAdapter.DefaultLoadMoreViewHolder onCreateLoadMoreViewHolder(ViewGroup parent) {
        return new LvgBasePaginationAdapter.DefaultLoadMoreViewHolder(LvgBaseAdapter.inflate(parent, R.layout.item_load_more));
    }

    /**
     * Holds the four row views, looked up once when the holder is created; no typeface is applied
     * to them here.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvContactName;
        private final TextView tvMessage;
        private final TextView tvNoteDate;
        private final CircleImageView ivContactAvatar;

        ItemViewHolder(View view, @NonNull LvgBaseAdapter.OnAdapterClickListener listener) {
            super(view);
            tvContactName = view.findViewById(R.id.tvContactName);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvNoteDate = view.findViewById(R.id.tvNoteDate);
            ivContactAvatar = view.findViewById(R.id.ivContactAvatar);
            view.setOnClickListener(v -> dispatchItemClick(listener, v));
        }

        private void dispatchItemClick(@NonNull LvgBaseAdapter.OnAdapterClickListener listener, View v) {
            // Sends the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // (-1) while changes are waiting for layout.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
