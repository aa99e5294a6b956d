/*
 * Each call gives a new Date holding the current time.
 */
package ca.cyletra.android.analytics;

import java.util.Date;

/**
 * The device clock.
 */
public class BasicDateTracker implements DateTracker {

    @Override
    public Date getCurrentDate() {
        return new Date();
    }
}
