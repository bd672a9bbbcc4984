package elmevan.wjw.theboat.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pedometer for phones without a step counter sensor. It watches the magnitude of the
 * TYPE_ACCELEROMETER vector and counts a step at each peak that stands high enough above the
 * previous valley, at most one step per MIN_INTERVAL_MS. The count starts at 0 and goes back to 0
 * when the day changes.
 */
public class TodayStepDetector implements SensorEventListener {
    /** Least rise, in m/s², from the last valley to a peak for the peak to count. */
    private static final float PEAK_THRESHOLD = 2.0f;
    /** A peak must also be above this magnitude (gravity is about 9.8 m/s²). */
    private static final float MIN_PEAK = 10.5f;
    /** Shortest time between two steps. */
    private static final long MIN_INTERVAL_MS = 250;

    private final OnStepCounterListener listener;
    private int currentStep;
    private String day;

    private float lastValue;
    private boolean rising;
    private float valley = Float.MAX_VALUE;
    private long lastStepTime;

    public TodayStepDetector(Context context, OnStepCounterListener listener) {
        this.listener = listener;
        this.day = today();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);

        if (value > lastValue) {
            if (!rising) {
                // Turned upwards: lastValue was a valley.
                valley = lastValue;
            }
            rising = true;
        } else if (value < lastValue) {
            if (rising) {
                // Turned downwards: lastValue was a peak.
                onPeak(lastValue);
            }
            rising = false;
        }
        lastValue = value;
    }

    private void onPeak(float peak) {
        long now = System.currentTimeMillis();
        if (peak < MIN_PEAK || peak - valley < PEAK_THRESHOLD || now - lastStepTime < MIN_INTERVAL_MS) {
            return;
        }
        lastStepTime = now;
        String today = today();
        if (!today.equals(day)) {
            day = today;
            currentStep = 0;
            if (listener != null) {
                listener.onStepCounterClean();
            }
        }
        currentStep++;
        if (listener != null) {
            listener.onChangeStepCounter(currentStep);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getCurrentStep() {
        return currentStep;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
