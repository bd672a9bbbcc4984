/*
 * currentItem and offset together decide what is drawn: onDraw places rows around currentItem
 * shifted by offset, and touch moves add to offset. applyOffset turns each half-row crossed into a
 * setCurrentItem step, and that step is where the changing listeners fire. The adapter is watched
 * through dataObserver, which only clamps currentItem to the new count and fires no listener.
 * setViewAdapter must come before setCurrentItem, because with no items setCurrentItem does
 * nothing.
 */
package elmevan.wjw.theboat.wheel.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.wheel.adapter.WheelViewAdapter;

/**
 * Vertical picker. Shows visibleItems rows of the adapter's item views with the current item in
 * the middle between two lines. Dragging moves the rows; the current item changes (and
 * OnWheelChangedListener fires) as a row passes the middle, and on release the wheel snaps to it.
 * A tap without dragging reports the tapped row to OnWheelClickedListener.
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    /**
     * Row height in px from 40dp; at density 3 that is 120 px, used for measuring, drawing and hit
     * testing alike.
     */
    private final int itemHeight;
    /** Vertical shift of the rows while dragging, in px; positive moves them down. */
    private float offset;
    private float downY, lastY;
    private boolean scrolling;
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    /** One item view per drawn row, handed back to the adapter as convertView. */
    private final List<View> rowViews = new ArrayList<>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    /**
     * Clamps without notifying anyone: current 7 with a new count of 3 becomes 2, and a count of 0
     * gives 0.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (currentItem >= count) {
                currentItem = Math.max(0, count - 1);
            }
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Cached row views belong to the old adapter, and a leftover drag shift would misplace the
        // new rows.
        rowViews.clear();
        offset = 0;
        dataObserver.onChanged();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index (kept within the items) and notifies the changing listeners if
     * it differs from the current one.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // For example, index 8 with 5 items becomes 4, and -1 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run synchronously after currentItem is stored, so getCurrentItem inside
            // them already returns the new index.
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows (5 × 40dp = 200dp by default); resolveSize lets an exact or
        // at-most parent spec override that.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Top of the middle row; for example, a height of 600 with rows of 120 gives 240.
        float centerTop = (getHeight() - itemHeight) / 2f;
        int count = getItemsCount();
        // One extra row beyond the visible half on each side lets a row slide in during a drag: 5
        // visible gives range 3 and rows -3 to 3.
        int range = visibleItems / 2 + 1;
        for (int row = -range; row <= range; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= count) {
                continue;
            }
            // Slot row + range runs from 0 to 2 × range, so each screen position reuses its own
            // view.
            View item = rowView(row + range, index, width);
            int save = canvas.save();
            canvas.translate(0, centerTop + row * itemHeight + offset);
            if (row != 0) {
                // Rows away from the middle are drawn faded.
                canvas.saveLayerAlpha(0, 0, width, itemHeight, 110);
            }
            item.draw(canvas);
            // Restoring to the first save also removes the faded layer when one was pushed.
            canvas.restoreToCount(save);
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
    }

    private View rowView(int slot, int index, int width) {
        while (rowViews.size() <= slot) {
            rowViews.add(null);
        }
        View view = viewAdapter.getItem(index, rowViews.get(slot), null);
        rowViews.set(slot, view);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, itemHeight);
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture is consumed even when ignored, so nothing under the wheel reacts to it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within touchSlop still counts as a tap. lastY stays at downY until
                // then, so the first scrolling step includes the distance already moved.
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    offset += event.getY() - lastY;
                    lastY = event.getY();
                    applyOffset();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // Snap: the item nearest the middle stays current.
                    scrolling = false;
                    // applyOffset keeps offset within half a row of zero, so dropping it moves the
                    // rows at most itemHeight / 2 into place.
                    offset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float centerTop = (getHeight() - itemHeight) / 2f;
                    // floor, not an int cast, maps points above the middle row to negative rows:
                    // with centerTop 240 and rows of 120, y = 100 gives floor(-1.17) = -2, two
                    // items before the current one.
                    int index = currentItem + (int) Math.floor((event.getY() - centerTop) / itemHeight);
                    // Taps on blank rows past either end report nothing.
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener l : clickingListeners) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Moves the current item while the drag has carried a neighbour past the middle, and stops
     * the rows at the first and last item.
     */
    private void applyOffset() {
        int count = getItemsCount();
        // For example, with rows of 120 and offset 130: that is past 60, so offset becomes 10 and
        // the previous item is selected. The loops handle a move of several rows in one event.
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        // At the first or last item the rows cannot be pulled further, so the drag stops there.
        if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
            offset = 0;
        }
    }
}
