package elmevan.wjw.theboat.step;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's steps from the TYPE_STEP_COUNTER sensor. The sensor gives the steps since boot, so
 * today's steps are that counter minus the counter at the start of the day; the start value is
 * kept in preferences. A counter lower than the last one seen means the phone was rebooted: the
 * start value is moved so that today's count carries on.
 */
public class TodayStepCounter implements SensorEventListener {
    private static final String PREFS = "today_step";
    private static final String KEY_DATE = "date";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_LAST_COUNTER = "last_counter";

    private final SharedPreferences prefs;
    private final OnStepCounterListener listener;
    /** True when the day has already changed, so the first reading starts a new day. */
    private boolean separate;
    /** True when the phone has been rebooted, so the first reading restarts from 0. */
    private boolean boot;
    private int currentStep;

    public TodayStepCounter(Context context, OnStepCounterListener listener, boolean separate, boolean boot) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.listener = listener;
        this.separate = separate;
        this.boot = boot;
        if (today().equals(prefs.getString(KEY_DATE, ""))) {
            currentStep = Math.max(prefs.getInt(KEY_LAST_COUNTER, 0) - prefs.getInt(KEY_OFFSET, 0), 0);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int counter = (int) event.values[0];
        String today = today();
        int offset = prefs.getInt(KEY_OFFSET, 0);
        int last = prefs.getInt(KEY_LAST_COUNTER, 0);

        if (separate || !today.equals(prefs.getString(KEY_DATE, ""))) {
            // First reading of a new day: it becomes the day's start.
            offset = counter;
            currentStep = 0;
            separate = false;
            boot = false;
            if (listener != null) {
                listener.onStepCounterClean();
            }
        } else if (boot || counter < last) {
            // Rebooted: the counter restarted from 0, so today's steps are the ones counted before
            // the reboot plus the counter.
            offset = -currentStep;
            boot = false;
        }
        int before = currentStep;
        currentStep = Math.max(counter - offset, 0);
        prefs.edit()
                .putString(KEY_DATE, today)
                .putInt(KEY_OFFSET, offset)
                .putInt(KEY_LAST_COUNTER, counter)
                .apply();
        // The sensor also reports when it is registered; only a changed count is passed on.
        if (listener != null && currentStep != before) {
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
