package ca.cyletra.android.utils;

import android.util.Log;

/**
 * The app's logging helpers: tags made from class names, and static calls over android.util.Log.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "cbc_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The same class always gives the same tag (some callers use it as a file name).
     */
    public static String formatLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
