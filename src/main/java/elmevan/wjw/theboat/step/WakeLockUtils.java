package elmevan.wjw.theboat.step;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for step counting, so the CPU keeps delivering sensor events with the
 * screen off.
 */
public class WakeLockUtils {
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Acquires the shared partial wake lock (created on first use) and returns it.
     */
    public static synchronized PowerManager.WakeLock getLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "theboat:step");
            // Not reference counted: acquiring again while held does not stack.
            sWakeLock.setReferenceCounted(false);
        }
        sWakeLock.acquire();
        return sWakeLock;
    }
}
