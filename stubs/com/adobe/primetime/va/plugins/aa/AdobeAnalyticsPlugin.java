// Stand-in for com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.aa;

import com.adobe.primetime.core.plugin.IPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its configuration and the last video and chapter metadata; nothing is sent anywhere.
 */
public class AdobeAnalyticsPlugin implements IPlugin {
    private final AdobeAnalyticsPluginDelegate mDelegate;
    private AdobeAnalyticsPluginConfig mConfig;
    private Map<String, String> mVideoMetadata = new HashMap<>();
    private Map<String, String> mChapterMetadata = new HashMap<>();

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(AdobeAnalyticsPluginConfig config) {
        mConfig = config;
    }

    public void setVideoMetadata(Map<String, String> metadata) {
        mVideoMetadata = new HashMap<>(metadata);
    }

    public void setChapterMetadata(Map<String, String> metadata) {
        mChapterMetadata = new HashMap<>(metadata);
    }
}
