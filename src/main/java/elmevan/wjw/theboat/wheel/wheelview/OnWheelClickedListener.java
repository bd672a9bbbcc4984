/*
 * Callback receiving the wheel and the index of a clicked item.
 */
package elmevan.wjw.theboat.wheel.wheelview;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);

}
