package ca.cyletra.android.analytics;

import ca.cyletra.android.utils.LogUtils;

/**
 * The crash reporter's event log: no reporting SDK is served, so each event is logged, stamped
 * with the DateTracker's date.
 */
public class FabricEventTracker implements EventTracker {
    private static final String TAG = LogUtils.formatLogTag(FabricEventTracker.class);

    private final DateTracker mDateTracker;

    public FabricEventTracker(DateTracker dateTracker) {
        mDateTracker = dateTracker;
    }

    @Override
    public void logEvent(String event) {
        LogUtils.LOGI(TAG, mDateTracker.getCurrentDate() + " " + event);
    }
}
