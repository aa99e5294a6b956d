// Stand-in for com.adobe.primetime.va.HeartbeatDelegate (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va;

/**
 * Receives the Heartbeat's errors. The stand-in sends no tracking, so it never calls these.
 */
public class HeartbeatDelegate {

    public void onError(ErrorInfo errorInfo) {
    }

    public void onTrackingDisabled() {
    }
}
