package ca.braretec.mob.fx.helpers;

/**
 * String helpers.
 */
public class StringHelpers {

    /**
     * @return value without every occurrence of trimChar at its end
     */
    public static String trimEnd(String value, char trimChar) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == trimChar) {
            end--;
        }
        return value.substring(0, end);
    }

    /**
     * @return value without every repetition of suffix at its end
     */
    public static String trimEnd(String value, String suffix) {
        if (isNullOrEmpty(suffix)) {
            return value;
        }
        while (value.endsWith(suffix)) {
            value = value.substring(0, value.length() - suffix.length());
        }
        return value;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
