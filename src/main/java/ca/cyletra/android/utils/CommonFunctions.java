package ca.cyletra.android.utils;

import com.google.android.gms.cast.framework.CastState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers shared by several screens.
 */
public class CommonFunctions {
    private static final Pattern MINUTES_SECONDS = Pattern.compile("(\\d+):(\\d{2})");

    /**
     * Returns the name of a Cast state, for logging. The values are those of
     * com.google.android.gms.cast.framework.CastState.
     */
    public static String getCastStateString(int castState) {
        switch (castState) {
            case CastState.NO_DEVICES_AVAILABLE:
                return "NO_DEVICES_AVAILABLE";
            case CastState.NOT_CONNECTED:
                return "NOT_CONNECTED";
            case CastState.CONNECTING:
                return "CONNECTING";
            case CastState.CONNECTED:
                return "CONNECTED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns a time shown as "mm:ss" in the form a screen reader speaks, e.g. "03:45" gives
     * "3 min 45 s". Any other text ("--:--", the infinity sign) is returned as it is.
     */
    public static String getReadOutTime(String time) {
        Matcher matcher = MINUTES_SECONDS.matcher(time);
        if (!matcher.matches()) {
            return time;
        }
        return Integer.parseInt(matcher.group(1)) + " min " + Integer.parseInt(matcher.group(2)) + " s";
    }
}
