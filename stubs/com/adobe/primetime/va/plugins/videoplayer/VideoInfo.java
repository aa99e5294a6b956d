// Stand-in for com.adobe.primetime.va.plugins.videoplayer.VideoInfo (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The content being played, as the player delegate describes it.
 */
public class VideoInfo {
    public String id;
    public String name;
    public String playerName;
    public String streamType;
    /**
     * Position in seconds.
     */
    public Double playhead;
}
