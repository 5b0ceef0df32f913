/*
 * Scroll listener that asks for the next page once the first visible position comes within
 * VISIBLE_THRESHOLD of the last unseen items, then waits for the item count to grow before asking
 * again. The end flag skips every check until reset or setEnd(false) clears it.
 */
package com.zalrotia.sdk2.views.pulltorefresh;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless scroll listener for pagination based on a RecyclerView LinearLayoutManager.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  private static final int VISIBLE_THRESHOLD = 5;
  private final LinearLayoutManager layoutManager;
  private int firstVisibleItem;
  private int visibleItemCount;
  private int totalItemCount;
  private boolean loading = true;
  private int previousTotal = 0;
  private boolean end;


  /**
   * @param layoutManager LinearLayout manager associated with RecyclerView
   */
  public EndlessScrollListener(@NonNull LinearLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
    reset();
  }

  public abstract void onLoadMore();

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    if (end) {
      return;
    }

    visibleItemCount = recyclerView.getChildCount();
    totalItemCount = layoutManager.getItemCount();
    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

    if (loading && totalItemCount > previousTotal) {
      loading = false;
    }

    // Example: 20 items, 8 visible and first visible position 8 give 12 <= 13, so onLoadMore runs;
    // loading then stays true until a later callback sees more than 20 items.
    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
      onLoadMore();
      loading = true;
    }

    previousTotal = totalItemCount;
  }

  public void reset() {
    previousTotal = 0;
    end = false;
  }

  public void setEnd(boolean end) {
    this.end = end;
  }
}
