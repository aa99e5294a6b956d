// Stand-in for com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.ah;

/**
 * Receives the heartbeat plugin's errors; the stand-in reports none.
 */
public class AdobeHeartbeatPluginDelegate {
}
