package elmevan.wjw.theboat.step;

/**
 * Step updates from TodayStepCounter and TodayStepDetector.
 */
public interface OnStepCounterListener {
    /**
     * Today's step count changed.
     */
    void onChangeStepCounter(int step);

    /**
     * A new day started and the count went back to 0.
     */
    void onStepCounterClean();
}
