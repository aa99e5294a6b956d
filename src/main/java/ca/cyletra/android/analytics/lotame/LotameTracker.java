/*
 * Receives the audience-tracking calls and only writes one info log line for each event. The
 * constructor keeps nothing from the context.
 */
package ca.cyletra.android.analytics.lotame;

import android.content.Context;

import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.utils.LogUtils;

/**
 * Audience tracking. No audience SDK is served, so each event is logged.
 */
public class LotameTracker {
    private static final String TAG = LogUtils.formatLogTag(LotameTracker.class);

    public LotameTracker(Context ctx) {
    }

    public void trackTraffic() {
        LogUtils.LOGI(TAG, "traffic");
    }

    public void trackPlay(AbstractPlaylist playlist) {
        // A null playlist logs "play null". Otherwise the playlist's id and name follow, separated
        // by a space.
        LogUtils.LOGI(TAG, "play " + (playlist != null
                ? playlist.getId() + " " + playlist.getName() : null));
    }

    public void trackCastConnected() {
        LogUtils.LOGI(TAG, "cast connected");
    }

    public void trackCastDisconnected() {
        LogUtils.LOGI(TAG, "cast disconnected");
    }
}
