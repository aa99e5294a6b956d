// Stand-in for com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * Tells the player plugin what is playing. Ads and quality are optional (null: none).
 */
public abstract class VideoPlayerPluginDelegate {

    public abstract VideoInfo getVideoInfo();

    public abstract ChapterInfo getChapterInfo();

    public AdBreakInfo getAdBreakInfo() {
        return null;
    }

    public AdInfo getAdInfo() {
        return null;
    }

    public QoSInfo getQoSInfo() {
        return null;
    }
}
