/*
 * Sits between the heartbeat video player plugin and a CbcAnalyticsAdapter. Each getter forwards
 * to the adapter and turns any thrown Exception into a logged error and a null answer, so an
 * adapter exception does not reach the plugin.
 */
package ca.cyletra.android.analytics;

import ca.cyletra.android.utils.LogUtils;

import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate;

/**
 * Gives the heartbeat player plugin the adapter's video and chapter info; null while the adapter
 * cannot tell (nothing set yet).
 */
public class PluginDelegate extends VideoPlayerPluginDelegate {
    private static final String TAG = LogUtils.formatLogTag(PluginDelegate.class);

    private final CbcAnalyticsAdapter mAdapter;

    public PluginDelegate(CbcAnalyticsAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public VideoInfo getVideoInfo() {
        try {
            return mAdapter.getVideoInfo();
        } catch (Exception e) {
            // Only the exception's message is logged, not its stack trace, and a null message
            // shows as "null".
            LogUtils.LOGE(TAG, "getVideoInfo: " + e.getMessage());
            return null;
        }
    }

    @Override
    public ChapterInfo getChapterInfo() {
        try {
            return mAdapter.getChapterInfo();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "getChapterInfo: " + e.getMessage());
            return null;
        }
    }
}
