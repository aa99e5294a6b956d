// Stand-in for com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

public class VideoPlayerPluginConfig {
    public boolean debugLogging;
}
