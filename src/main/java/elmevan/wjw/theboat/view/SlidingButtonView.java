package elmevan.wjw.theboat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import elmevan.wjw.theboat.R;

/**
 * Row that slides left to reveal its delete button (the child with id tv_delete, placed after the
 * screen-wide content). On release it snaps fully open or closed; opening is reported through
 * onMenuIsOpen, and every touch down or move through onDownOrMove so an adapter can close the
 * menu open on another row.
 */
public class SlidingButtonView extends HorizontalScrollView {
    private IonSlidingButtonListener listener;
    private View deleteView;
    private int deleteWidth;
    private boolean open;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (deleteView == null) {
            deleteView = findViewById(R.id.tv_delete);
        }
        if (deleteView != null) {
            deleteWidth = deleteView.getWidth();
        }
        if (changed) {
            scrollTo(open ? deleteWidth : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onDownOrMove(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Opens the menu if at least half of the button is showing, else closes it.
     */
    private void snap() {
        if (deleteWidth > 0 && getScrollX() >= deleteWidth / 2) {
            smoothScrollTo(deleteWidth, 0);
            open = true;
            if (listener != null) {
                listener.onMenuIsOpen(this);
            }
        } else {
            smoothScrollTo(0, 0);
            open = false;
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        open = false;
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }
}
