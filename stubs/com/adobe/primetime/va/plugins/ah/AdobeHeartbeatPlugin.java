// Stand-in for com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.ah;

import com.adobe.primetime.core.plugin.IPlugin;

/**
 * Keeps its configuration; it contacts no tracking server.
 */
public class AdobeHeartbeatPlugin implements IPlugin {
    private final AdobeHeartbeatPluginDelegate mDelegate;
    private AdobeHeartbeatPluginConfig mConfig;

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(AdobeHeartbeatPluginConfig config) {
        mConfig = config;
    }
}
