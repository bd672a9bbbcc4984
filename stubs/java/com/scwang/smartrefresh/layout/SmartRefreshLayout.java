// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry), written from the app's calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Pull-to-refresh is SwipeRefreshLayout's own. Load-more fires when the content (the single child,
 * or the first RecyclerView / ListView / ScrollView / NestedScrollView inside it) cannot scroll
 * further down and the user drags up, or, with auto load-more on, when a scroll reaches the bottom.
 * Only one load runs at a time, until finishLoadmore().
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // The simple name OnRefreshListener means SwipeRefreshLayout's nested type inside this class.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean enableOverScrollDrag = true;
    private boolean loading;
    private float downY;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RecyclerView watchedList;

    // Scrolls of any content reach this through the window; a RecyclerView also reports directly.
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkReachedBottom();
        }
    };
    private final RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkReachedBottom();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }

    /**
     * Shows the spinner and calls onRefresh. Both happen in a posted task, after the caller returns,
     * so a listener set right after this call still gets the onRefresh.
     */
    public boolean autoRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Whether scrolling to the bottom loads more by itself (a drag up at the bottom always does). */
    public void setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
    }

    /** Recorded only: this stand-in has no bounce-past-the-edge effect to switch. */
    public void setEnableOverScrollDrag(boolean enable) {
        enableOverScrollDrag = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View target = scrollTarget();
                if (downY - ev.getY() > touchSlop && target != null && !target.canScrollVertically(1)) {
                    triggerLoadmore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View target = scrollTarget();
        if (target instanceof RecyclerView && target != watchedList) {
            if (watchedList != null) {
                watchedList.removeOnScrollListener(listScrollListener);
            }
            watchedList = (RecyclerView) target;
            watchedList.addOnScrollListener(listScrollListener);
        }
    }

    private void checkReachedBottom() {
        View target = scrollTarget();
        // Only a content that was scrolled away from its top counts as "reached the bottom".
        if (enableAutoLoadmore && target != null && target.canScrollVertically(-1)
                && !target.canScrollVertically(1)) {
            triggerLoadmore();
        }
    }

    private void triggerLoadmore() {
        if (!enableLoadmore || loadmoreListener == null || loading || isRefreshing()) {
            return;
        }
        loading = true;
        // Posted so that the listener never runs inside a scroll or layout pass of the content.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadmoreListener.onLoadmore(SmartRefreshLayout.this);
            }
        });
    }

    /** The content child (skipping SwipeRefreshLayout's own spinner view), or the scrollable view in it. */
    private View scrollTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                continue;
            }
            View scrollable = findScrollable(child);
            return scrollable != null ? scrollable : child;
        }
        return null;
    }

    private static View findScrollable(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof NestedScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
