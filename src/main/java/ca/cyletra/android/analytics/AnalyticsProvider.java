/*
 * Reports audio playback to Adobe's video heartbeat library as if it were video, with comScore
 * notified on play and pause. The constructor configures three plugins and hands them to one
 * Heartbeat instance. The player plugin gets a PluginDelegate wrapping the adapter. Each track
 * method logs, pushes any metadata to the analytics plugin, then fires the matching player-plugin
 * event. destroy releases the heartbeat and nulls every plugin, so no track method may run after
 * it.
 */
package ca.cyletra.android.analytics;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.utils.LogUtils;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.plugin.IPlugin;
import com.adobe.primetime.va.Heartbeat;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig;
import com.comscore.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsProvider {
    private static final String TAG = AnalyticsProvider.class.getName();
    private Heartbeat mHeartbeat;
    private AdobeAnalyticsPlugin mAnalyticsPlugin;
    private VideoPlayerPlugin mPlayerPlugin;
    private AdobeHeartbeatPlugin mHeartbeatPlugin;
    private CbcAnalyticsAdapter mAdapter;

    /**
     * Each plugin is configured and added to the list before the Heartbeat is built at the end,
     * because the Heartbeat receives the whole list only at construction.
     */
    public AnalyticsProvider(CbcAnalyticsAdapter adapter) {
        mAdapter = adapter;

        // Initialize Plugins to configure and init them
        List<IPlugin> plugins = new ArrayList<>();

        // The player plugin's delegate wraps the adapter passed in, so the adapter's current
        // playlist and track shape what this plugin reports.
        mPlayerPlugin = new VideoPlayerPlugin(new PluginDelegate(mAdapter));
        VideoPlayerPluginConfig playerPluginConfig = new VideoPlayerPluginConfig();
        playerPluginConfig.debugLogging = false;
        mPlayerPlugin.configure(playerPluginConfig);
        plugins.add(mPlayerPlugin);

        mAnalyticsPlugin = new AdobeAnalyticsPlugin(new AnalyticsPluginDelegate());
        AdobeAnalyticsPluginConfig aaPluginConfig = new AdobeAnalyticsPluginConfig();
        aaPluginConfig.channel = "ici-musique-heartbeat";
        aaPluginConfig.debugLogging = false;
        mAnalyticsPlugin.configure(aaPluginConfig);
        plugins.add(mAnalyticsPlugin);

        mHeartbeatPlugin = new AdobeHeartbeatPlugin(new AdobeHeartbeatPluginDelegate());
        // Tracking server and organization id go to the config constructor, while ovp and sdk are
        // plain labels set on the same config.
        AdobeHeartbeatPluginConfig ahPluginConfig = new AdobeHeartbeatPluginConfig("http://tracking.example", "YOUR_ADOBE_ORG_ID");
        ahPluginConfig.ovp = "ici-medianet";
        ahPluginConfig.sdk = "1.5.2";
        ahPluginConfig.debugLogging = false;
        mHeartbeatPlugin.configure(ahPluginConfig);
        plugins.add(mHeartbeatPlugin);
        mHeartbeat = new Heartbeat(new AnalyticsHearbeatDelegate(), plugins);
    }

    /**
     * Video metadata is set before trackVideoLoad so the load event is fired with it already in
     * place.
     */
    public void trackVideoLoad(HashMap<String, String> videoMetadata) {
        LogUtils.LOGD(TAG, "trackVideoLoad");
        mAnalyticsPlugin.setVideoMetadata(videoMetadata);
        mPlayerPlugin.trackVideoLoad();
    }

    public void trackVideoUnload() {
        LogUtils.LOGD(TAG, "videoUnload");
        mPlayerPlugin.trackVideoUnload();
    }

    /**
     * The comScore call marks the user experience active, mirroring notifyUxInactive in
     * trackPause.
     */
    public void trackPlay() {
        LogUtils.LOGD(TAG, "trackPlay");
        mPlayerPlugin.trackPlay();
        Analytics.notifyUxActive();

        // The playlist comes from the application-wide manager and the adapter from
        // CbcApplication, not from mAdapter.
        AbstractPlaylist currentPlaylist = CbcApplication.sPlaylistManager.getCurrentPlaylist();

        // Re-set the current playlist and track on the analytics adapter
        if ((CbcApplication.sAnalyticsAdapter != null) &&
                (currentPlaylist != null) &&
                currentPlaylist.getCurrentTrack() != null)
            try {
                // Any failure here, such as the adapter having no audio service, is only logged,
                // so trackPlay still completes.
                CbcApplication.sAnalyticsAdapter.setCurrentData(currentPlaylist, currentPlaylist.getCurrentTrack());
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage());
            }
    }

    public void trackPause() {
        LogUtils.LOGD(TAG, "trackPause");
        mPlayerPlugin.trackPause();
        Analytics.notifyUxInactive();
    }

    public void trackSessionStart() {
        LogUtils.LOGD(TAG, "trackSessionStart");
        mPlayerPlugin.trackSessionStart();
    }

    public void trackChapterStart(HashMap<String, String> metadata) {
        LogUtils.LOGD(TAG, "trackChapterStart");
        // Chapter metadata is set before trackChapterStart so the new chapter starts with it.
        mAnalyticsPlugin.setChapterMetadata(metadata);
        mPlayerPlugin.trackChapterStart();
    }

    public void trackChapterStart() {
        LogUtils.LOGD(TAG, "trackChapterStart");
        // An empty map replaces any metadata left over from the previous chapter.
        HashMap<String, String> metadata = new HashMap<>();
        mAnalyticsPlugin.setChapterMetadata(metadata);
        mPlayerPlugin.trackChapterStart();
    }

    public void trackChapterComplete() {
        LogUtils.LOGD(TAG, "trackChapterComplete");
        mPlayerPlugin.trackChapterComplete();
    }

    public void trackComplete() {
        LogUtils.LOGD(TAG, "trackComplete");
        // The callback only logs completion and returns null.
        ICallback completeCallback =
                new ICallback() {
                    @Override
                    public Object call(Object info) {
                        LogUtils.LOGD(TAG, "The completion of the content has been tracked.");
                        return null;
                    }
                };
        mPlayerPlugin.trackComplete(completeCallback);
    }

    public void destroy() {
        // A second destroy call, or any track call afterwards, hits a null field and throws
        // NullPointerException.
        mHeartbeat.destroy();
        mHeartbeat = null;
        mAnalyticsPlugin = null;
        mPlayerPlugin = null;
        mHeartbeatPlugin = null;
    }
}
