package elmevan.wjw.theboat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences in one shared file, whatever context is passed, so activities, fragments and
 * LocationService all see the same values.
 */
public class PreUtil {
    private static final String FILE_NAME = "theboat_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
