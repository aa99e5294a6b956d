// Stand-in for com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.aa;

public class AdobeAnalyticsPluginConfig {
    public String channel;
    public boolean debugLogging;
}
