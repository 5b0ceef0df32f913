package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple base {@link RecyclerView} adapter class.
 * Provides simple {@link List} interaction (add, clear, etc).
 * Can be used for the adapter's initialization as a {@link RecyclerView.Adapter}.
 *
 * @param <M> the items' data model type
 * @param <VH> the item's view holder type
 */
public abstract class LvgBaseAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


	/**
	 * The generic {@link View.OnClickListener}'s simplifications that provides
	 * the adapter's callback with {@code position}.
	 */
	public interface OnAdapterClickListener {
		void onItemClick(int position);
	}


	public OnAdapterClickListener adapterClickListener;
	/**
	 * Backing list shared with subclasses; it is mutated in place and never reassigned.
	 */
	final List<M> items;


	public LvgBaseAdapter() {
		this.items = new ArrayList<>();
	}


	/**
	 * @throws NullPointerException if {@code initialItems} set to {@code null}
	 */
	public LvgBaseAdapter(@NonNull List<M> initialItems) {
		// Copies the list, so later changes to the caller's list do not reach the adapter.
		this.items = new ArrayList<>(initialItems);
	}


	@NonNull
    protected static View inflate(@NonNull final ViewGroup parent, @LayoutRes int layoutId) {
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}


	public void add(M content) {
		items.add(content);
		// Appends, so the new item's position is the last index.
		notifyItemInserted(items.size() - 1);
	}


	public void add(List<M> items) {
		int startPosition = this.items.size();
		this.items.addAll(items);
		// The start position is taken before adding; for 3 items added to 5, rows 5 to 7 are
		// reported as inserted.
		notifyItemRangeInserted(startPosition, items.size());
	}


	public void addAsFirst(M content){
		// The copy is needed because replace clears the internal list before re-adding from its
		// argument.
		final List<M> newItems = new ArrayList<>(getItems().size() + 1);
		newItems.add(content);
		newItems.addAll(getItems());
		replace(newItems);
	}


	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}


	/**
	 * Throws IndexOutOfBoundsException for positions outside the list.
	 */
	public M getItem(int position) {
		return items.get(position);
	}


	@Override
    public int getItemCount() {
		return items.size();
	}


	/**
	 * @return not-null internal list.
	 */
	public List<M> getItems() {
		return items;
	}


	public boolean isEmpty() {
		return items.isEmpty();
	}


	/**
	 * @throws NullPointerException if {@code items} is {@code null}
	 */
	public void replace(List<M> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}


	public void setAdapterClickListener(OnAdapterClickListener listener) {
		this.adapterClickListener = listener;
	}


}
