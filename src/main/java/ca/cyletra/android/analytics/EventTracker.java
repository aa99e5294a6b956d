package ca.cyletra.android.analytics;

/**
 * Records named app events.
 */
public interface EventTracker {
    void logEvent(String event);
}
