package elmevan.wjw.theboat.wheel.wheelview;

/**
 * Supplies item text rather than views, unlike WheelViewAdapter.
 */
public interface WheelAdapter {
    /**
     * 获取项的数量
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取项
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * 获取项的最大长度
     * @return the maximum length of wheel item text
     */
    public int getMaximumLength();

}
