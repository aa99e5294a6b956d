// Stand-in for com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.plugin.IPlugin;

/**
 * Keeps the last event it is asked to track, with what the delegate says is playing then (the
 * library reads the delegate at each event); nothing is sent anywhere.
 */
public class VideoPlayerPlugin implements IPlugin {
    private final VideoPlayerPluginDelegate mDelegate;
    private VideoPlayerPluginConfig mConfig;
    private String mLastEvent;
    private VideoInfo mVideoInfo;
    private ChapterInfo mChapterInfo;

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(VideoPlayerPluginConfig config) {
        mConfig = config;
    }

    public void trackVideoLoad() {
        track("videoLoad");
    }

    public void trackVideoUnload() {
        track("videoUnload");
    }

    public void trackPlay() {
        track("play");
    }

    public void trackPause() {
        track("pause");
    }

    public void trackSessionStart() {
        track("sessionStart");
    }

    public void trackChapterStart() {
        track("chapterStart");
        mChapterInfo = mDelegate.getChapterInfo();
    }

    public void trackChapterComplete() {
        track("chapterComplete");
        mChapterInfo = mDelegate.getChapterInfo();
    }

    /**
     * The callback is called once the completion is kept.
     */
    public void trackComplete(ICallback callback) {
        track("complete");
        callback.call(null);
    }

    private void track(String event) {
        mLastEvent = event;
        mVideoInfo = mDelegate.getVideoInfo();
    }
}
