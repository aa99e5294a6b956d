/*
 * Hands the result of a stream URL lookup to one callback by reading the URL and track id extras
 * from a matching broadcast. The listener is fixed in the constructor, and this class offers no
 * way to clear it.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FetchStreamUrlReceiver extends BroadcastReceiver {

    public static final String EXTRA_STREAM_URL = "stream_receiver_stream_url";
    public static final String EXTRA_TRACK_ID = "stream_receiver_track_id";
    public static final String ACTION_RECEIVER = "com.syvetro.musique.fetchstream.RECEIVER";

    private CallbackListener listener = null;

    public interface CallbackListener {
        public void onFetchStreamUrlCompleted(String streamUrl, String trackId);
    }

    public FetchStreamUrlReceiver(CallbackListener listener){
        this.listener = listener;
    }

    @SuppressWarnings("static-method")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking if any call backs to handle.
        if (listener == null) {
            return;
        }

        // Only intents whose action equals ACTION_RECEIVER, ignoring case, are passed on. All
        // other actions are silently ignored.
        if (intent.getAction().equalsIgnoreCase(ACTION_RECEIVER)) {

            String streamUrl = intent.getStringExtra(EXTRA_STREAM_URL);
            String trackId = intent.getStringExtra(EXTRA_TRACK_ID);

            // Either value may be null, for example when the sender put no URL extra, so the
            // callback has to handle a null stream URL.
            listener.onFetchStreamUrlCompleted(streamUrl,trackId);
        }
    }
}
