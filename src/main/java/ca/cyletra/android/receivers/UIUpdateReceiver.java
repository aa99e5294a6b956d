/*
 * Passes the AudioService's UI broadcasts to a UIUpdateListener by matching the intent action
 * against the service's SERVICE_UPDATE_UI_* constants. The prepared and error actions hand over
 * the whole intent, so the listener can read its extras. The other actions call methods that take
 * no arguments.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.utils.LogUtils;

/**
 * Passes the AudioService's UI updates (UPDATE_UI_* actions) to its listener. Actions with no
 * callback (metadata, stop, track action) are ignored.
 */
public class UIUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.formatLogTag(UIUpdateReceiver.class);

    public interface UIUpdateListener {
        void updatePause();

        void updatePreparing();

        void updatePrepared(Intent intent);

        void updatePlaybackComplete();

        void updatePlaybackError(Intent intent);

        void updateBuffering();
    }

    private UIUpdateListener listener = null;

    public UIUpdateReceiver(UIUpdateListener listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is logged before the listener check, so broadcasts that arrive after unregistering
        // still show in the log.
        LogUtils.LOGD(TAG, "onReceive " + intent.getAction());
        // A null action is turned away here because a switch on a null String throws
        // NullPointerException.
        if (listener == null || intent.getAction() == null) {
            return;
        }
        // The switch compares strings with equals, so an action must match a constant exactly to
        // be dispatched.
        switch (intent.getAction()) {
            case AudioService.SERVICE_UPDATE_UI_PAUSE:
                listener.updatePause();
                break;
            case AudioService.SERVICE_UPDATE_UI_PREPARING:
                listener.updatePreparing();
                break;
            case AudioService.SERVICE_UPDATE_UI_PREPARED:
                listener.updatePrepared(intent);
                break;
            case AudioService.SERVICE_UPDATE_UI_PLAYBACK_COMPLETE:
                listener.updatePlaybackComplete();
                break;
            case AudioService.SERVICE_UPDATE_UI_PLAYBACK_ERROR:
                listener.updatePlaybackError(intent);
                break;
            case AudioService.SERVICE_UPDATE_UI_BUFFERING:
                listener.updateBuffering();
                break;
            default:
                break;
        }
    }
}
