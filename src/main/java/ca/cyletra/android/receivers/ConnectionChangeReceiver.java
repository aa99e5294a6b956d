/*
 * Turns connectivity broadcasts into listener callbacks. onReceive reads the active network's
 * detailed state, reports it as is through onStateChanged, then maps it onto one of four grouped
 * callbacks. mDisconnectedAt carries the time of a loss from one broadcast to the next, so a later
 * CONNECTED can report how long the outage lasted.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import ca.cyletra.android.utils.LogUtils;

/**
 * Reads the active network on each connectivity change and tells its listener. onConnected comes
 * only after a loss this receiver saw, with the ms since that loss; the sticky broadcast delivered
 * at registration is not a reconnection.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.formatLogTag(ConnectionChangeReceiver.class);

    public interface ConnectionContract {
        interface listener {
            void onStateChanged(NetworkInfo.DetailedState state);

            void onConnected(float elapsedMsSinceDisconnection);

            void onConnectingOrAuthenticating();

            void onDisconnecting();

            void onDisconnectedOrFailed();
        }
    }

    /**
     * Set to null by unregisterListener, after which onReceive returns before it reads the
     * network.
     */
    private ConnectionContract.listener listener = null;
    /** SystemClock.elapsedRealtime() of the loss not yet followed by a connection; -1 if none. */
    private long mDisconnectedAt = -1;

    public ConnectionChangeReceiver(ConnectionContract.listener listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as DISCONNECTED, so losing every network still starts
        // the loss timer.
        NetworkInfo.DetailedState state = networkInfo != null
                ? networkInfo.getDetailedState() : NetworkInfo.DetailedState.DISCONNECTED;
        LogUtils.LOGD(TAG, "onReceive " + state);

        // Every state reaches onStateChanged, before the grouped callback below.
        listener.onStateChanged(state);
        switch (state) {
            case CONNECTED:
                // A CONNECTED with no recorded loss reports nothing. Example: a loss marked at
                // 10000 ms and a connection at 12500 ms give onConnected(2500) and reset the mark
                // to -1.
                if (mDisconnectedAt >= 0) {
                    float elapsed = SystemClock.elapsedRealtime() - mDisconnectedAt;
                    mDisconnectedAt = -1;
                    listener.onConnected(elapsed);
                }
                break;
            case CONNECTING:
            case AUTHENTICATING:
            case OBTAINING_IPADDR:
                listener.onConnectingOrAuthenticating();
                break;
            case DISCONNECTING:
                listener.onDisconnecting();
                break;
            case DISCONNECTED:
            case FAILED:
                // Only the first of several DISCONNECTED or FAILED broadcasts in a row sets the
                // mark, so the elapsed time counts from the start of the outage. The listener is
                // still told each time.
                if (mDisconnectedAt < 0) {
                    mDisconnectedAt = SystemClock.elapsedRealtime();
                }
                listener.onDisconnectedOrFailed();
                break;
            default:
                break;
        }
    }
}
