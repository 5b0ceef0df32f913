package com.zalrotia.sdk2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;

/**
 * Base implementation of the paginated-{@link RecyclerView.Adapter}.
 * While the progress is enabled, a load-more item is shown at the last position.
 *
 * @param <M> the items' data model type
 * @param <I> the item's {@link RecyclerView.ViewHolder} implementation which is under pagination
 * @param <P> the load-more {@link RecyclerView.ViewHolder} instance
 */
public abstract class LvgBasePaginationAdapter<M, I extends RecyclerView.ViewHolder, P extends RecyclerView.ViewHolder>
		extends LvgBaseAdapter<M, RecyclerView.ViewHolder> {


	/**
	 * Paginated items' view type
	 */
	private static final int ITEM_VIEW_TYPE = 1;


	/**
	 * Progress' view type
	 */
	private static final int LOAD_MORE_VIEW_TYPE = 2;


	private boolean progressEnabled;


	@Override
	public int getItemCount() {
		// The extra position past the data holds the load-more item while progress is enabled.
		return progressEnabled ? super.getItemCount() + 1 : super.getItemCount();
	}


	@Override
	public int getItemViewType(int position) {
		// Only the position equal to items.size(), one past the last data item, is the load-more
		// row.
		return !progressEnabled || position != items.size() ? ITEM_VIEW_TYPE : LOAD_MORE_VIEW_TYPE;
	}


	public boolean isProgressEnabled() {
		return progressEnabled;
	}


	protected abstract void onBindItemViewHolder(I viewHolder, int position);


	protected abstract void onBindLoadMoreViewHolder(P viewHolder, int position);


	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		switch (getItemViewType(position)) {
			case ITEM_VIEW_TYPE: onBindItemViewHolder((I) viewHolder, position); break;
			case LOAD_MORE_VIEW_TYPE: onBindLoadMoreViewHolder((P) viewHolder, position); break;
			default: throw new IllegalArgumentException();
		}
	}


	protected abstract I onCreateItemViewHolder(ViewGroup parent);


	@SuppressWarnings("unchecked")
	protected abstract P onCreateLoadMoreViewHolder(ViewGroup parent);


	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case ITEM_VIEW_TYPE: return onCreateItemViewHolder(parent);
			case LOAD_MORE_VIEW_TYPE: return onCreateLoadMoreViewHolder(parent);
			default: throw new IllegalArgumentException();
		}
	}


	/**
	 * Instructs to {@link RecyclerView.Adapter} if the progress should appear at the last position.
	 */
	public void setProgressEnabled(boolean progressEnabled) {
		// Notifies only on an actual change, so repeated calls with the same value cost no rebind.
		boolean isStateChanged = this.progressEnabled != progressEnabled;
		this.progressEnabled = progressEnabled;
		if (isStateChanged) {
			notifyDataSetChanged();
		}
	}


	static class DefaultLoadMoreViewHolder extends RecyclerView.ViewHolder {


		final ImageView ivLoadMoreProgress;


		DefaultLoadMoreViewHolder(View itemView) {
			super(itemView);
			ivLoadMoreProgress = itemView.findViewById(R.id.iv_load_more);
		}


	}


}
