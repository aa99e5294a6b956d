package ca.cyletra.android.analytics;

import java.util.Date;

/**
 * Tells the date an event is stamped with.
 */
public interface DateTracker {
    Date getCurrentDate();
}
