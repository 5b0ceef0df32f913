/*
 * Hosts one content child between an optional header placed above its top edge and an optional
 * footer placed below its bottom edge, and reveals them by scrolling the layout itself: a negative
 * offset pulls the header in for a refresh, and an offset beyond bottomScroll pulls the footer in
 * for a load. Nested scroll from the content feeds goToRefresh and goToLoad. Raw touch events,
 * used only while no nested scroll runs, feed goToRefresh alone. Both move the layout by half the
 * distance and classify the position as before or after the trigger height. On release,
 * resetScroll reads the last status and animates either back to zero or to the refresh or load
 * position, and the end of that animation notifies the trigger listener. Callers finish a cycle
 * with stopRefresh or stopLoadMore, which report completion and later scroll back and unblock
 * input.
 */
package com.zalrotia.sdk2.views.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.zalrotia.sdk2.views.pulltorefresh.listeners.BottomRefreshListener;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshTriggerListener;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.TopRefreshListener;

import org.greenrobot.eventbus.EventBus;

public class ExtendedPullToRefreshLayout extends ViewGroup implements NestedScrollingParent, NestedScrollingChild {

    /**
     * Marks activePointerId as tracking no pointer after an up or cancel; onInterceptTouchEvent
     * ignores moves while it holds this value.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Duration in milliseconds of every animation started by performAnim, so each settle, auto
     * refresh and auto load takes the same time.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Reused output array for dispatchNestedPreScroll, so onNestedPreScroll allocates nothing per
     * call; its slots receive the x and y distance the outer parent consumed.
     */
    private final int[] parentScrollConsumed = new int[2];
    /**
     * Filled by dispatchNestedScroll with how far this layout moved in the window while the outer
     * parent scrolled; onNestedScroll adds its y part to the unconsumed distance.
     */
    private final int[] parentOffsetInWindow = new int[2];
    /**
     * Fraction of scroll or finger distance that performScroll turns into layout offset: a 40 px
     * pull moves the header or footer by 20 px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Values of currentStatus, naming which end the current gesture drives; goToRefresh only
     * scrolls under STATE_REFRESH and goToLoad only under STATE_LOADMORE.
     */
    private static final int STATE_DEFAULT = -1;
    private static final int STATE_REFRESH = 11;
    private static final int STATE_LOADMORE = 12;
    /**
     * Platform touch slop in pixels; a downward move must exceed it before startDragging treats
     * the gesture as a pull.
     */
    private float touchSlop;
    /**
     * Content child chosen by ensureTarget; whether it can scroll up decides if a pull may start,
     * and its measured height places the footer.
     */
    private View targetView;
    private View topRefreshView;
    private View bottomRefreshView;
    private int activePointerId;
    private boolean beingDragged;
    /**
     * Y of the previous move while dragging; onTouchEvent measures each step from it and then
     * replaces it.
     */
    private float initialMotionY;
    /**
     * Y of the down event recorded in onInterceptTouchEvent, the origin for the slop test.
     */
    private float initialDownY;
    /**
     * Passed to the complete callbacks; updateStatus(DEFAULT) clears both success flags through
     * onDefault.
     */
    private boolean refreshSuccess;
    private boolean loadSuccess;
    /**
     * True between onNestedScrollAccepted and onStopNestedScroll; while set, both touch paths
     * return false so only the nested path drives the pull.
     */
    private boolean nestedScrollInProgress;

    @Nullable
    private OnChildScrollUpCallback childScrollUpCallback;
    @Nullable
    private TopRefreshListener topRefreshListener;
    @Nullable
    private BottomRefreshListener bottomRefreshListener;
    /**
     * Created by the first stopRefresh and reused by later calls.
     */
    private Runnable refreshAction;
    /**
     * Set when a load or refresh animation starts and cleared only when the delayed action from
     * stopLoadMore or stopRefresh runs; while set, touch input is refused and the nested pull for
     * that end is skipped.
     */
    private boolean loading;
    private boolean refreshing;
    private boolean autoRefresh;
    private boolean autoLoad;
    private boolean loadEnable;
    private boolean refreshEnable;
    /**
     * Footer measured height captured in onLayout; zero before the first layout or without a
     * footer.
     */
    private int footHeight;
    private OnRefreshTriggerListener listener;
    /**
     * Header measured height, taken in onLayout or, before layout, in autoRefresh.
     */
    private int headerHeight;
    /**
     * Last status given to updateStatus; resetScroll picks the settle target from it and
     * isRefreshing reads it.
     */
    private RefreshStatus refreshStatus = RefreshStatus.DEFAULT;
    private int currentStatus;
    /**
     * Raw downward pull summed in onNestedScroll, before DRAG_RATE; onNestedPreScroll spends it
     * back when the content scrolls the other way.
     */
    private int totalUnconsumed;
    /**
     * Load-side counterpart of totalUnconsumed, also capped in onNestedScroll at four footer
     * heights.
     */
    private int totalUnconsumedLoadMore;
    /**
     * Offset, set in onLayout, at which the content's bottom meets this layout's bottom; the
     * footer shows only beyond it.
     */
    private int bottomScroll;
    /**
     * Posted by stopLoadMore; it animates back to zero and clears loading when the runnable runs,
     * at the start of that animation rather than its end.
     */
    private final Runnable loadAction = new Runnable() {
        @Override
        public void run() {
            scrollToDefaultStatus(RefreshStatus.LOAD_COMPLETE);
            loading = false;
        }
    };
    /**
     * The parent helper records the axes this layout accepted; the child helper forwards scrolls
     * to this layout's own nested scrolling parent.
     */
    private final NestedScrollingParentHelper nestedScrollingParentHelper;
    private final NestedScrollingChildHelper nestedScrollingChildHelper;

    public ExtendedPullToRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Sets the defaults every later path reads: both pulls enabled, auto modes off, no gesture in
     * progress, and nested scrolling as a child turned on so pulls can be passed outward.
     */
    public ExtendedPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSuccess = false;
        loadSuccess = false;
        loading = false;
        refreshing = false;
        autoRefresh = false;
        autoLoad = false;
        loadEnable = true;
        refreshEnable = true;
        currentStatus = STATE_DEFAULT;
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Finds nothing until children exist; onFinishInflate, onMeasure and onLayout call it
        // again.
        ensureTarget();
    }

    /**
     * Opens the header without a gesture. refreshing is set first so touch is ignored, the header
     * is measured with unspecified specs because layout may not have run, and the offset animates
     * from 0 to minus the refresh height (the listener's getRefreshHeight when non-zero, else the
     * header height). REFRESH_READY is posted each frame and REFRESH_DOING at the end, e.g. 0 to
     * -150 for a 150 px header.
     */
    private void autoRefresh() {
        if (!autoRefresh) {
            return;
        }
        refreshing = true;
        measureView(topRefreshView);
        if (topRefreshView != null) {
            headerHeight = topRefreshView.getMeasuredHeight();
        }
        performAnim(0, -((topRefreshListener != null && topRefreshListener.getRefreshHeight() != 0) ?
                topRefreshListener.getRefreshHeight() : headerHeight), new AnimListener() {
            @Override
            public void onGoing() {
                updateStatus(RefreshStatus.REFRESH_READY);
            }

            @Override
            public void onEnd() {
                updateStatus(RefreshStatus.REFRESH_DOING);
            }
        });
    }

    /**
     * Takes the first child that is neither header nor footer and keeps it once found, so later
     * child changes do not replace it.
     */
    private void ensureTarget() {
        if (targetView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!child.equals(topRefreshView) && !child.equals(bottomRefreshView)) {
                targetView = child;
                break;
            }
        }
    }

    /**
     * The sign is flipped before performScroll, so a positive dy raises the offset by half of it:
     * dy 40 from 0 scrolls to 20. The status is judged after the move; with an 80 px footer and
     * bottomScroll 0, offset 80 or more gives LOAD_AFTER. When autoLoad is set, it scrolls even
     * without a footer.
     */
    private void goToLoad(int dyUnconsumed) {
        if (bottomRefreshView == null && !autoLoad) {
            return;
        }
        if (currentStatus == STATE_LOADMORE) {
            performScroll(-dyUnconsumed);
            updateStatus(getScrollY() >= bottomScroll + footHeight ? RefreshStatus.LOAD_AFTER : RefreshStatus.LOAD_BEFORE);
        }
    }

    /**
     * A positive dy scrolls the layout negative by half of it, pulling the header down. The
     * threshold test uses the offset read before this step's scroll: with a 120 px refresh height,
     * offset -130 gives REFRESH_AFTER and -100 gives REFRESH_BEFORE. Nothing happens unless
     * callers first set currentStatus to STATE_REFRESH.
     */
    private void goToRefresh(final int dyUnconsumed) {
        int scrollY = getScrollY();
        if (currentStatus == STATE_REFRESH) {
            performScroll(dyUnconsumed);
            int reachHeight = (topRefreshListener != null && topRefreshListener.getRefreshHeight() != 0) ?
                    topRefreshListener.getRefreshHeight() : headerHeight;
            updateStatus(Math.abs(scrollY) > reachHeight ? RefreshStatus.REFRESH_AFTER : RefreshStatus.REFRESH_BEFORE);
        }
    }

    /**
     * Runs on DEFAULT, so the success flags of one cycle are cleared once the layout is back at
     * rest.
     */
    private void onDefault() {
        refreshSuccess = false;
        loadSuccess = false;
    }

    /**
     * Animates scrollY from startY to endY with scrollTo on each frame. onGoing runs once per
     * frame, so any status it posts is posted again on every frame; onEnd runs once when the
     * animator ends. The animator is not kept, so a new call does not stop one already running.
     */
    private void performAnim(final int startY, final int endY, final AnimListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int value = (int) valueAnimator.getAnimatedValue();
                scrollTo(0, value);
                postInvalidate();
                listener.onGoing();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onEnd();
            }
        });
        valueAnimator.start();
    }

    /**
     * Settles the layout on release from the last status: short of the threshold it animates back
     * to zero with a cancel status, past it to the refresh or load position. Any other status only
     * marks that no pull is in progress. Both counters are zeroed so the next nested scroll starts
     * fresh.
     */
    private void resetScroll() {
        switch (refreshStatus) {
            case REFRESH_BEFORE:
                scrollToDefaultStatus(RefreshStatus.REFRESH_CANCEL);
                break;
            case REFRESH_AFTER:
                scrollToRefreshStatus();
                break;
            case LOAD_BEFORE:
                scrollToDefaultStatus(RefreshStatus.LOAD_CANCEL);
                break;
            case LOAD_AFTER:
                scrollToLoadStatus();
                break;
            default:
                currentStatus = STATE_DEFAULT;
                break;
        }
        totalUnconsumed = 0;
        totalUnconsumedLoadMore = 0;
    }

    /**
     * Posts startStatus, a cancel or complete status, on each frame and DEFAULT at the end, which
     * clears the success flags.
     */
    private void scrollToDefaultStatus(final RefreshStatus startStatus) {
        performAnim(getScrollY(), 0, new AnimListener() {
            @Override
            public void onGoing() {
                updateStatus(startStatus);
            }

            @Override
            public void onEnd() {
                updateStatus(RefreshStatus.DEFAULT);
            }
        });
    }

    /**
     * Setting loading first blocks touch and further load pulls during the animation; the end
     * offset bottomScroll + footHeight shows the whole footer, e.g. 0 + 80 = 80.
     */
    private void scrollToLoadStatus() {
        loading = true;
        performAnim(getScrollY(), footHeight + bottomScroll, new AnimListener() {
            @Override
            public void onGoing() {
                updateStatus(RefreshStatus.LOAD_READY);
            }

            @Override
            public void onEnd() {
                updateStatus(RefreshStatus.LOAD_DOING);
            }
        });
    }

    /**
     * Uses the same height choice as autoRefresh but starts from the current offset, so a pull
     * past the threshold springs back to exactly the refresh height, e.g. from -180 to -120.
     */
    private void scrollToRefreshStatus() {
        refreshing = true;
        int startY = getScrollY();
        int endY = -((topRefreshListener != null && topRefreshListener.getRefreshHeight() != 0) ?
                topRefreshListener.getRefreshHeight() : headerHeight);
        performAnim(startY, endY, new AnimListener() {
            @Override
            public void onGoing() {
                updateStatus(RefreshStatus.REFRESH_READY);
            }

            @Override
            public void onEnd() {
                updateStatus(RefreshStatus.REFRESH_DOING);
            }
        });
    }

    /**
     * Only downward movement counts. With slop 16 and a down at y 100, a move to y 120 exceeds it
     * and sets initialMotionY to 116, so the first drag step leaves out the slop.
     */
    private void startDragging(final float y) {
        final float yDiff = y - initialDownY;
        if (yDiff > touchSlop && !beingDragged) {
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        }
    }

    /**
     * Records the status, then calls the matching header or footer callback with the current
     * offset; only the two DOING states also reach the trigger listener.
     */
    private void updateStatus(final RefreshStatus status) {
        // Every status change is also broadcast on the default event bus
        EventBus.getDefault().post(status);
        refreshStatus = status;
        int scrollY = getScrollY();
        switch (status) {
            case DEFAULT:
                onDefault();
                break;
            case REFRESH_READY:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshReady(scrollY, headerHeight);
                }
                break;
            case REFRESH_DOING:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshing(scrollY, headerHeight);
                }
                if (listener != null) {
                    listener.onTopRefreshTriggered();
                }
                break;
            case REFRESH_COMPLETE:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshComplete(scrollY, headerHeight, refreshSuccess);
                }
                break;
            case REFRESH_BEFORE:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshBefore(scrollY, headerHeight);
                }
                break;
            case REFRESH_AFTER:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshAfter(scrollY, headerHeight);
                }
                break;
            case REFRESH_CANCEL:
                if (topRefreshListener != null) {
                    topRefreshListener.onRefreshCancel(scrollY, headerHeight);
                }
                break;
            case LOAD_BEFORE:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoadBefore(scrollY);
                }
                break;
            case LOAD_CANCEL:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoadCancel(scrollY);
                }
                break;
            case LOAD_AFTER:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoadAfter(scrollY);
                }
                break;
            case LOAD_READY:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoadReady(scrollY);
                }
                break;
            case LOAD_DOING:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoading(scrollY);
                }
                if (listener != null) {
                    listener.onBottomRefreshTriggered();
                }
                break;
            case LOAD_COMPLETE:
                if (bottomRefreshListener != null) {
                    bottomRefreshListener.onLoadComplete(scrollY, loadSuccess);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The view also becomes the bottom listener when it implements BottomRefreshListener; it gets
     * full width and its natural height, and onLayout places it below the content.
     */
    public void addBottomRefreshView(@NonNull View view) {
        bottomRefreshView = view;
        if (view instanceof BottomRefreshListener) {
            bottomRefreshListener = (BottomRefreshListener) view;
        }
        addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view also becomes the top listener when it implements TopRefreshListener; onLayout
     * places it just above the top edge so it is hidden at offset zero.
     */
    public void addTopRefreshView(@NonNull View topRefreshView) {
        this.topRefreshView = topRefreshView;
        if (topRefreshView instanceof TopRefreshListener) {
            topRefreshListener = (TopRefreshListener) topRefreshView;
        }
        addView(topRefreshView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing unless setAutoLoadMore(true) was called. Animates from bottomScroll to
     * bottomScroll + footHeight with LOAD_READY per frame and LOAD_DOING at the end; before the
     * first layout footHeight is 0, so start and end match.
     */
    public void autoLoad() {
        if (!autoLoad) {
            return;
        }
        autoLoad = true;
        loading = true;
        final int endY = footHeight + bottomScroll;
        performAnim(bottomScroll, endY, new AnimListener() {
            @Override
            public void onGoing() {
                updateStatus(RefreshStatus.LOAD_READY);
            }

            @Override
            public void onEnd() {
                updateStatus(RefreshStatus.LOAD_DOING);
            }
        });
    }

    /**
     * A registered callback replaces the default test of whether the content can still scroll
     * toward its top (direction -1); when it can, no pull to refresh may start.
     */
    public boolean canChildScrollUp() {
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canChildScrollUp(this, targetView);
        }
        return ViewCompat.canScrollVertically(targetView, -1);
    }

    /**
     * The nested scrolling child methods delegate to the child helper, which relays them to this
     * layout's own nested scrolling parent.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Reports the axes recorded by onNestedScrollAccepted.
     */
    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    /**
     * True only while the status is LOAD_DOING, the footer load; every refresh state at the top
     * returns false.
     */
    public boolean isRefreshing() {
        return refreshStatus == RefreshStatus.LOAD_DOING;
    }

    /**
     * Unspecified specs in both directions make the view report its natural size; autoRefresh uses
     * this to read the header height before layout.
     */
    public void measureView(View childView) {
        if (childView == null) {
            return;
        }
        int matchParentWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int matchParentHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        childView.measure(matchParentWidth, matchParentHeight);
    }

    /**
     * Children declared in XML exist now, so the content child can be picked.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
    }

    /**
     * Takes over the gesture only while the content cannot scroll up and no refresh, load or
     * nested scroll runs. Down records the pointer and origin, move checks the slop, up or cancel
     * clears them. Returning true once beingDragged is set sends the rest of the gesture to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        final int action = MotionEventCompat.getActionMasked(ev);
        if (!isEnabled() ||
                refreshing ||
                loading ||
                canChildScrollUp() ||
                nestedScrollInProgress) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                int initialDownIndex = ev.findPointerIndex(activePointerId);
                // A negative index means the pointer is not in this event.
                if (initialDownIndex < 0) {
                    return false;
                }
                initialDownY = ev.getY(initialDownIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }
                final int moveIndex = ev.findPointerIndex(activePointerId);
                if (moveIndex < 0) {
                    return false;
                }
                final float moveEventY = ev.getY(moveIndex);
                startDragging(moveEventY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }
        return beingDragged;
    }

    /**
     * Lays out the header above the top padding, the content in the padded area, and the footer
     * starting at the content's measured height. bottomScroll is the content height minus the
     * layout height: 1000 and 1000 give 0, so with an 80 px footer the load position is 80.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        // Holds the padded width, used as the header's width.
        int bottom = width - left - right;
        final View headerView = topRefreshView;
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
            headerView.layout(left, top - headerHeight, left + bottom, top);
        }
        if (targetView == null) {
            ensureTarget();
        }
        final View targetView = this.targetView;
        if (targetView == null) {
            return;
        }
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        final int footViewTop = targetView.getMeasuredHeight();
        targetView.layout(childLeft, childTop, childLeft + childWidth, childHeight + childTop);
        final View loadMoreView = bottomRefreshView;
        if (loadMoreView != null) {
            footHeight = loadMoreView.getMeasuredHeight();
            // The footer's x starts at 0, ignoring padding, and its width is its own measured
            // width.
            loadMoreView.layout(0, footViewTop, loadMoreView.getMeasuredWidth(), footViewTop + footHeight);
        }
        bottomScroll = footViewTop - getMeasuredHeight();
    }

    /**
     * Sizes itself from the specs, then measures each visible child with the same specs; without a
     * content child it stops after its own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (targetView == null) {
            ensureTarget();
        }
        if (targetView == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Runs before the content scrolls. While a pulled header shows, an upward scroll (dy > 0) is
     * spent retracting it: totalUnconsumed 100 with dy 30 leaves 70 and scrolls 15 back. When the
     * sum runs out, dy is rewritten to cancel the offset exactly: at -60 it becomes 120, which
     * goToRefresh halves to +60. A downward scroll with the footer pulled retracts it the same
     * way.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (refreshEnable && topRefreshView != null && !refreshing && currentStatus == STATE_REFRESH) {
            if (dy > 0 && totalUnconsumed > 0) {
                totalUnconsumed -= dy;
                if (totalUnconsumed <= 0) {
                    totalUnconsumed = 0;
                    dy = (int) (-getScrollY() / DRAG_RATE);
                }
                goToRefresh(-dy);
                // Reporting dy as consumed keeps the content from also scrolling by it.
                consumed[1] = dy;
            }
        }
        if (loadEnable && !loading) {
            if (bottomRefreshView != null && dy < 0 && getScrollY() >= bottomScroll) {
                if (totalUnconsumedLoadMore > 0 && currentStatus == STATE_LOADMORE) {
                    totalUnconsumedLoadMore += dy;
                    goToLoad(dy);
                    consumed[1] = dy;
                }
            }
        }
        final int[] parentConsumed = parentScrollConsumed;
        // Only what this layout did not consume is offered outward, and the parent's share is
        // added.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    /**
     * Receives what the content could not scroll, after first offering it to the outer parent.
     * Negative dy at the content's top pulls the header by half of it. Positive dy at or past
     * bottomScroll pulls the footer, but only while the load sum is at most four footer heights:
     * with an 80 px footer, adding stops once it passes 320.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);
        int dy = dyUnconsumed + parentOffsetInWindow[1];
        if (refreshEnable) {
            if (topRefreshView != null && dy < 0 && !refreshing && !canChildScrollUp()) {
                totalUnconsumed += Math.abs(dy);
                if (currentStatus == -1 || totalUnconsumed != 0) {
                    currentStatus = STATE_REFRESH;
                }
                goToRefresh(Math.abs(dy));
            }
        }
        if (loadEnable && (autoLoad || bottomRefreshView != null) && getScrollY() >= bottomScroll) {
            if (dy > 0 && !loading) {
                if (totalUnconsumedLoadMore <= footHeight * 4) {
                    totalUnconsumedLoadMore += dy;
                    if (currentStatus == -1 || totalUnconsumedLoadMore != 0) {
                        currentStatus = STATE_LOADMORE;
                    }
                    goToLoad(dy);
                }
            }
        }
    }

    /**
     * Starts a matching vertical nested scroll outward, zeroes both counters and sets the flag
     * that blocks touch handling.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
        totalUnconsumed = 0;
        totalUnconsumedLoadMore = 0;
        nestedScrollInProgress = true;
    }

    /**
     * Accepts any scroll that has a vertical component.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * On release, clears the flag and settles through resetScroll before ending its own nested
     * scroll.
     */
    @Override
    public void onStopNestedScroll(View target) {
        nestedScrollingParentHelper.onStopNestedScroll(target);
        nestedScrollInProgress = false;
        resetScroll();
        stopNestedScroll();
    }

    /**
     * Touch path used while no nested scroll runs; it drives only the header. Each move's distance
     * from the previous one goes to goToRefresh, so moving down 10 px scrolls the header 5 px
     * further out. Returning true on down and move keeps the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        if (!isEnabled() || canChildScrollUp() || loading || refreshing || nestedScrollInProgress) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float y = ev.getY(pointerIndex);
                startDragging(y);
                if (beingDragged) {
                    final float overscrollTop = (y - initialMotionY);
                    // An upward drag while the layout sits above zero offset is given up, and the
                    // event is turned into a cancel.
                    if (overscrollTop < 0) {
                        if (getScrollY() > 0) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            return false;
                        }
                    }
                    currentStatus = STATE_REFRESH;
                    goToRefresh((int) overscrollTop);
                }
                initialMotionY = y;
                break;
            }
            // The newest finger becomes the tracked pointer.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                if (pointerIndex < 0) {
                    return false;
                }
                activePointerId = ev.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_UP: {
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                // Only a drag that passed the slop is settled.
                if (beingDragged) {
                    beingDragged = false;
                    resetScroll();
                }
                activePointerId = INVALID_POINTER;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles the same way as a release.
                resetScroll();
                return false;
        }
        return true;
    }

    /**
     * Scrolls by minus half the given distance, truncated toward zero: 41 gives -20.
     */
    public void performScroll(int dyUnconsumed) {
        scrollBy(0, (int) (-dyUnconsumed * DRAG_RATE));
    }

    public void setAutoLoadMore(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * When true, starts the auto refresh at once.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        autoRefresh();
    }

    public void setBottomRefreshListener(@Nullable BottomRefreshListener bottomRefreshListener) {
        this.bottomRefreshListener = bottomRefreshListener;
    }

    /**
     * Disabling also stops nested scrolls from being passed to this layout's own parent; both
     * touch paths check isEnabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnChildScrollUpCallback(@Nullable OnChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }

    public void setOnRefreshListener(OnRefreshTriggerListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setTopRefreshListener(@Nullable TopRefreshListener topRefreshListener) {
        this.topRefreshListener = topRefreshListener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    public void stopLoadMore(boolean success) {
        stopLoadMore(success, 0);
    }

    /**
     * LOAD_COMPLETE goes out at once with the success flag; after delayMillis, loadAction scrolls
     * back to zero and clears loading.
     */
    public void stopLoadMore(boolean success, long delayMillis) {
        loadSuccess = success;
        updateStatus(RefreshStatus.LOAD_COMPLETE);
        postDelayed(loadAction, delayMillis);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }

    public void stopRefresh(boolean success) {
        stopRefresh(success, 0);
    }

    /**
     * REFRESH_COMPLETE goes out at once with the success flag; after delayMillis, the shared
     * refreshAction scrolls back to zero and clears refreshing.
     */
    public void stopRefresh(boolean success, long delayMillis) {
        refreshSuccess = success;
        updateStatus(RefreshStatus.REFRESH_COMPLETE);
        if (refreshAction == null) {
            refreshAction = new Runnable() {
                @Override
                public void run() {
                    scrollToDefaultStatus(RefreshStatus.REFRESH_COMPLETE);
                    refreshing = false;
                }
            };
        }
        postDelayed(refreshAction, delayMillis);
    }


    /**
     * Replaces the default content scroll test in canChildScrollUp; the child passed in may be
     * null.
     */
    public interface OnChildScrollUpCallback {

        boolean canChildScrollUp(ExtendedPullToRefreshLayout parent, @Nullable View child);
    }

    /**
     * Callbacks for performAnim: onGoing on each frame, onEnd once when the animation ends.
     */
    interface AnimListener {
        void onEnd();

        void onGoing();
    }
}
