/*
 * Base for RecyclerView adapters that show a list of models followed by one extra plus row. The
 * plus row is a null entry at the end of items, appended by the constructor, add and clear, and
 * getItemViewType maps any null to the plus type. The final onCreateViewHolder and
 * onBindViewHolder send plus rows to an internal holder and model rows to the subclass's
 * createItemViewHolder and onBindItemViewHolder. Plus-row clicks reach the listener set with
 * setItemClickListener through a fixed forwarding listener.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LvgPlusAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PLUS = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    // A null entry stands for the trailing "plus" item.
    protected final List<M> items = new ArrayList<>();
    protected OnItemClickListener itemClickListener;
    /**
     * This forwarder is given to plus holders and reads itemClickListener at click time. Setting
     * or clearing the listener later therefore also affects holders that already exist, and a null
     * listener makes clicks do nothing.
     */
    protected final OnItemClickListener adapterItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        }
    };

    /**
     * Starts with only the sentinel, so an adapter with no models still reports a count of 1 and
     * shows the plus row.
     */
    LvgPlusAdapter() {
        items.add(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any null element is shown as a plus row, not just the last one, so the models passed to
        // add must not contain nulls if only one plus row is wanted.
        if (items.get(position) == null) {
            return VIEW_TYPE_PLUS;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_PLUS:
                return new PlusViewHolder(inflate(parent, R.layout.lvg_claim_item_plus), adapterItemClickListener);
            case VIEW_TYPE_ITEM:
                return createItemViewHolder(parent, viewType);
            default:
                // getItemViewType only ever returns the two types handled above.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlusViewHolder) {
            onBindPlusViewHolder((PlusViewHolder) holder, position);
        } else {
            // Every holder that is not a PlusViewHolder comes from createItemViewHolder, so this
            // cast to VH holds.
            onBindItemViewHolder((VH) holder, position);
        }
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected void onBindPlusViewHolder(final PlusViewHolder holder, int position) {
    }

    /**
     * Returns null for the last position, which is the plus row.
     */
    public M getItem(final int pos) {
        return items.get(pos);
    }

    /**
     * Replaces the list instead of appending to it: add([a, b]) leaves items as [a, b, null],
     * giving a count of 3 with position 2 as the plus row.
     */
    public void add(final List<M> models) {
        items.clear();
        items.addAll(models);
        items.add(null);
        notifyDataSetChanged();
    }

    /**
     * Resets the list to the single sentinel, leaving only the plus row.
     */
    public void clear() {
        items.clear();
        items.add(null);
        notifyDataSetChanged();
    }

    @NonNull
    protected static View inflate(@NonNull final ViewGroup parent, @LayoutRes final int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public void setItemClickListener(@Nullable final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static class PlusViewHolder extends RecyclerView.ViewHolder {

        PlusViewHolder(View view, OnItemClickListener listener) {
            super(view);
            view.setOnClickListener(v -> dispatchItemClick(listener, v));
        }

        private void dispatchItemClick(OnItemClickListener listener, View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

}
