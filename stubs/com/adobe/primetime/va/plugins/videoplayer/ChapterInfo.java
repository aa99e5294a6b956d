// Stand-in for com.adobe.primetime.va.plugins.videoplayer.ChapterInfo (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The chapter (a track within a stream) being played.
 */
public class ChapterInfo {
    public String name;
}
