/*
 * Shows trades as cards with a cover image, a mask, a check mark and a name, and answers which
 * trades are checked. The adapter owns its list, and callers append to it with insertAll. Trades
 * are read back through getItem and getItems, and invalidateItem rebinds one row after a trade
 * changes. Row clicks reach the listener as adapter positions.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.model.Trade;
import com.zalrotia.sdk2.views.LetterSpacingTextView;

import java.util.ArrayList;
import java.util.List;

public class TradesAdapter extends RecyclerView.Adapter<TradesAdapter.ViewHolder> {

    private final ItemClickListener clickListener;
    private final List<Trade> items = new ArrayList<>();

    public TradesAdapter(@NonNull ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    private static View createView(ViewGroup parent, @LayoutRes int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @ColorInt
    private static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    @ColorInt
    private static int getColor(View view, @ColorRes int id) {
        return getColor(view.getContext(), id);
    }

    /**
     * Returns the position of the first trade whose type equals the given one and throws
     * IllegalArgumentException when none matches, so callers need a type known to be present.
     */
    public int findItemPositionByType(@NonNull String type) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Trade item = items.get(i);
            if (TextUtils.equals(item.getType(), type)) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    public Trade getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    public List<Trade> getItems() {
        return items;
    }

    @NonNull
    public List<Trade> getSelectedItems() {
        // Builds a new list of the checked trades in list order, separate from the live list that
        // getItems returns.
        List<Trade> result = new ArrayList<>();
        for (Trade item : items) {
            if (item.isChecked()) {
                result.add(item);
            }
        }
        return result;
    }

    public void insertAll(@NonNull List<Trade> trades) {
        // Appends rather than replaces, so calling twice with the same list shows each trade
        // twice.
        items.addAll(trades);
        notifyDataSetChanged();
    }

    public void invalidateItem(int position) {
        notifyItemChanged(position);
    }

    public boolean isAccepted() {
        // Disabled trades are skipped, so the result is true when every enabled trade is checked,
        // including when the list is empty or all trades are disabled.
        for (Trade trade : items) {
            if (trade.isDisable()) {
                continue;
            }
            if (!trade.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelected() {
        return true;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Trade item = items.get(position);
        // Disabled trades get the lighter mask and enabled ones the darker.
        holder.viewMask.setBackgroundColor(getColor(holder.viewMask, item.isDisable() ? R.color.lighten_mask : R.color.darken_mask));
        holder.ivTradeCoverImage.setImageResource(item.getResourceId());
        // INVISIBLE keeps the check mark's space, so the card layout does not shift when it is
        // toggled.
        holder.ivTradeCheck.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // A custom "other" trade shows the type as its name and the custom text below it, e.g.
        // type "other" with formatted name "Pool fencing" shows "other" over "Pool fencing". Any
        // other trade shows its formatted name and clears the description, so a recycled row drops
        // old text.
        if (TextUtils.equals(item.getType(), "other") && !TextUtils.equals(item.getFormattedName(), "other")) {
            holder.tvTradeName.setText(item.getType());
            holder.tvOtherDescription.setText(item.getFormattedName());
        } else {
            holder.tvTradeName.setText(item.getFormattedName());
            holder.tvOtherDescription.setText(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createView(parent, R.layout.item_trade), clickListener);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivTradeCoverImage;
        private final ImageView ivTradeCheck;
        private final View viewMask;
        private final LetterSpacingTextView tvTradeName;
        private final LetterSpacingTextView tvOtherDescription;

        ViewHolder(@NonNull View view, @NonNull ItemClickListener listener) {
            super(view);
            tvTradeName = view.findViewById(R.id.tvTradeName);
            tvOtherDescription = view.findViewById(R.id.tvOtherDescription);
            ivTradeCoverImage = view.findViewById(R.id.ivTradeCoverImage);
            ivTradeCheck = view.findViewById(R.id.ivTradeCheck);
            viewMask = view.findViewById(R.id.viewMask);
            view.setOnClickListener(view1 -> notifyItemClick(listener, view1));
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, new TextView[]{tvTradeName, tvOtherDescription});
        }

        private void notifyItemClick(@NonNull ItemClickListener listener, View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the row has
            // no current position, such as during removal, and that value is passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }

    }

}
