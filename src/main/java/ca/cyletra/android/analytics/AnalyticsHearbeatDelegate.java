package ca.cyletra.android.analytics;

import com.adobe.primetime.va.HeartbeatDelegate;

/**
 * The heartbeat's delegate; the heartbeat's own defaults serve.
 */
public class AnalyticsHearbeatDelegate extends HeartbeatDelegate {
}
