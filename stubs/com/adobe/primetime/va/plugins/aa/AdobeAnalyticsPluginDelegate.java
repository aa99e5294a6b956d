// Stand-in for com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.aa;

import com.adobe.primetime.va.ErrorInfo;

/**
 * Receives the analytics plugin's errors. The stand-in never reports one.
 */
public class AdobeAnalyticsPluginDelegate {

    public void onError(ErrorInfo errorInfo) {
    }
}
