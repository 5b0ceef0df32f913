package com.zalrotia.sdk2.views.pulltorefresh;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshListener;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshTriggerListener;

public class PullToRefreshUtils {
  /**
   * Sets up pull to refresh from the top.
   *
   * @param layout layout to set up
   * @param autoLoad tells if layout has to auto load data or not
   * @param listener {@code OnRefreshListener}
   * @see OnRefreshListener
   *
   */
  public static void defaultPullToRefresh(@NonNull final ExtendedPullToRefreshLayout layout,
                                          boolean autoLoad,
                                          @NonNull final OnRefreshListener listener) {
    // Wires the top edge to listener.onRefresh(); bottom pulls do nothing.
    layout.addTopRefreshView(new TopSwipeRefreshLayout(layout.getContext()));

    layout.setOnRefreshListener(new OnRefreshTriggerListener() {
      @Override
      public void onBottomRefreshTriggered() {
        // Empty
      }

      @Override
      public void onTopRefreshTriggered() {
        listener.onRefresh();
      }
    });

    if (autoLoad) {
      // With autoLoad, the first load runs at once without a pull gesture.
      listener.onRefresh();
    }
  }

  /**
   * Sets up pull to refresh from the bottom.
   *
   * @param layout layout to set up
   * @param autoLoad tells if layout has to auto load data or not
   * @param listener {@code OnRefreshListener}
   * @see OnRefreshListener
   *
   */
  public static void defaultReversePullToRefresh(@NonNull final ExtendedPullToRefreshLayout layout,
                                                 boolean autoLoad,
                                                 @NonNull final OnRefreshListener listener) {
    // Enable auto load more data
    layout.setAutoLoadMore(true);

    // The bottom view gets load callbacks; only bottom pulls reach listener.onRefresh().
    layout.addBottomRefreshView(new BottomSwipeRefreshLayout(layout.getContext()));

    layout.setOnRefreshListener(new OnRefreshTriggerListener() {
      @Override
      public void onBottomRefreshTriggered() {
        listener.onRefresh();
      }

      @Override
      public void onTopRefreshTriggered() {
        // Empty
      }
    });

    if (autoLoad) {
      // With autoLoad, loads immediately, the same as for the top variant.
      listener.onRefresh();
    }
  }
}
