// Stand-in for com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.ah;

public class AdobeHeartbeatPluginConfig {
    public final String trackingServer;
    public final String publisher;
    public String ovp;
    public String sdk;
    public boolean debugLogging;

    public AdobeHeartbeatPluginConfig(String trackingServer, String publisher) {
        this.trackingServer = trackingServer;
        this.publisher = publisher;
    }
}
