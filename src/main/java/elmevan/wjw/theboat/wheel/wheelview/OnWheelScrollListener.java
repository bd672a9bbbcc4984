/*
 * Callbacks marking the start and end of a wheel scroll.
 */
package elmevan.wjw.theboat.wheel.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
