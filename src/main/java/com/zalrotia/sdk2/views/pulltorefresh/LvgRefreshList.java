/*
 * Wraps a RecyclerView in an ExtendedPullToRefreshLayout and joins pull-to-refresh, endless
 * pagination and a full-screen first-load spinner behind one OnRefreshListener. The reverse
 * attribute picks the direction: a reversed list pulls from the bottom with auto load more and
 * forwards only bottom triggers, while a normal list pulls from the top and forwards only top
 * triggers. refresh hides the pull layout, shows the spinner and blocks pagination; stopRefresh
 * and stopLoadMore restore the views and reopen or close pagination once data arrives.
 */
package com.zalrotia.sdk2.views.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.LvgBasePaginationAdapter;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshListener;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshTriggerListener;

public class LvgRefreshList extends FrameLayout implements OnRefreshTriggerListener {


  private static final long DELAY = 350;

  private EndlessScrollListener scrollListener;
  private RecyclerView recyclerView;
  private ExtendedPullToRefreshLayout pullToRefreshLayout;
  private OnRefreshListener refreshListener;
  private boolean reverse;
  private ImageView lvgRefreshListInitRefresh;
  private Animation rotation;
  /**
   * Set by refresh and cleared by the next stopRefresh, so only that call swaps the spinner
   * overlay back for the pull layout.
   */
  private boolean hardRefresh;


  public LvgRefreshList(@NonNull Context context) {
    super(context);
    init(null);
  }

  public LvgRefreshList(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public LvgRefreshList(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(@Nullable AttributeSet attrs) {
    TypedArray a = getContext().getTheme().obtainStyledAttributes(
      attrs,
      R.styleable.LvgRefreshList,
      0, 0);

    try {
      // Reads index 0 of the LvgRefreshList styleable, falling back to false when no attributes
      // are given, as with the one-argument constructor.
      reverse = a.getBoolean(0, false);
    } finally {
      a.recycle();
    }

    rotation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_rotation);
    rotation.setRepeatCount(Animation.INFINITE);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT);
    addView(inflate(getContext(), R.layout.layout_lvg_refresh_list, null), params);

    recyclerView = findViewById(R.id.lvgRefreshListRecylcerView);
    pullToRefreshLayout = findViewById(R.id.lvgRefreshListExtendedLayout);
    lvgRefreshListInitRefresh = findViewById(R.id.lvgRefreshListInitRefresh);

    final LinearLayoutManager linearLayoutManager = new WrappedLinearLayoutManager(getContext());

    if (reverse) {
      linearLayoutManager.setReverseLayout(true);
      pullToRefreshLayout.setAutoLoadMore(true);
      pullToRefreshLayout.addBottomRefreshView(new BottomSwipeRefreshLayout(getContext()));
    } else {
      pullToRefreshLayout.addTopRefreshView(new TopSwipeRefreshLayout(getContext()));
    }

    recyclerView.setLayoutManager(linearLayoutManager);
    pullToRefreshLayout.setOnRefreshListener(this);
    scrollListener = new EndlessScroll(linearLayoutManager);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The scroll listener is added only while the view is attached and removed on detach, so no
    // pagination callbacks arrive while it is off-window.
    recyclerView.addOnScrollListener(scrollListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    recyclerView.removeOnScrollListener(scrollListener);
  }

  @Override
  public void onBottomRefreshTriggered() {
    if (reverse && refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  @Override
  public void onTopRefreshTriggered() {
    if (!reverse && refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  public void refresh(boolean trigger) {
    hardRefresh = true;

    // A hard refresh empties the list and hides the adapter's progress row before the overlay
    // spinner appears.
    if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof LvgBasePaginationAdapter) {
      ((LvgBasePaginationAdapter) recyclerView.getAdapter()).clear();
      ((LvgBasePaginationAdapter) recyclerView.getAdapter()).setProgressEnabled(false);
    }

    // Blocks pagination so the emptied list does not trigger onLoadMore; stopRefresh reopens it.
    scrollListener.setEnd(true);
    lvgRefreshListInitRefresh.setVisibility(VISIBLE);
    pullToRefreshLayout.setVisibility(GONE);
    lvgRefreshListInitRefresh.startAnimation(rotation);

    if (trigger) {
      if (refreshListener != null) {
        refreshListener.onRefresh();
      } else {
        // With trigger true a listener must already be set; otherwise this throws after the views
        // have already been swapped to the spinner.
        throw new IllegalStateException("Call this method after setting the listener!");
      }
    }
  }

  public void setAdapter(LvgBasePaginationAdapter adapter) {
    recyclerView.setAdapter(adapter);
  }

  public void setRefreshListener(@Nullable OnRefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  public void stopLoadMore(boolean noMoreItems) {
    scrollListener.setEnd(noMoreItems);
    ((LvgBasePaginationAdapter)recyclerView.getAdapter()).setProgressEnabled(!noMoreItems);

    if (!noMoreItems) {
      // Re-runs the threshold check right away, so a page that still doesn't fill the screen asks
      // for the next one without waiting for a scroll.
      scrollListener.onScrolled(recyclerView, recyclerView.getScrollX(), recyclerView.getScrollY());
    }
  }

  public void stopRefresh(boolean noMoreItems) {
    if (hardRefresh) {
      hardRefresh = false;
      try {
        rotation.cancel();
      } catch (Exception e) {
        Log.e("LvgRefreshList", "Animation canceled");
      }

      lvgRefreshListInitRefresh.setAnimation(null);
      lvgRefreshListInitRefresh.setVisibility(GONE);
      pullToRefreshLayout.setVisibility(VISIBLE);
    }

    // Resets previousTotal so the next scroll callback clears the loading flag, then stops
    // whichever pull indicator this direction uses, passing DELAY.
    scrollListener.reset();
    if (reverse) {
      pullToRefreshLayout.stopLoadMore(true, DELAY);
    } else {
      pullToRefreshLayout.stopRefresh(true, DELAY);
    }

    // Sets the end flag and progress row from noMoreItems; when more items remain the threshold
    // check runs again.
    stopLoadMore(noMoreItems);
  }

  private class EndlessScroll extends EndlessScrollListener {

    /**
     * @param layoutManager LinearLayout manager associated with RecyclerView
     */
    EndlessScroll(@NonNull LinearLayoutManager layoutManager) {
      super(layoutManager);
    }

    @Override
    public void onLoadMore() {
      // Pagination requests are dropped while no listener is set.
      if (refreshListener != null) {
        refreshListener.onLoadMore();
      }
    }
  }

  private static class WrappedLinearLayoutManager extends LinearLayoutManager {
    WrappedLinearLayoutManager(Context context) {
      super(context);
    }

    // Logs and swallows IndexOutOfBoundsException thrown during layout
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
        Log.e("LayoutManager", "IndexOutOfBoundsException in RecyclerView happens");
      }
    }
  }
}
