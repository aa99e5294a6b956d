/*
 * Passes a First Play playlist, carried as a serializable extra under "firstplay_playlist", to a
 * callback. Once the callback is cleared, later broadcasts do nothing.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.utils.LogUtils;

public class FirstPlayMetaReceiver extends BroadcastReceiver {

    private Contract.Callback mListener;

    private static final String TAG = FirstPlayMetaReceiver.class.getName();
    public static final String ACTION_RECEIVER = "com.syvetro.musique.FIRST_PLAY.RECEIVER";

    public FirstPlayMetaReceiver(Contract.Callback listener) {
        this.mListener = listener;
    }

    /**
     * This only drops the callback. The receiver stays registered wherever it was registered, so
     * it keeps receiving broadcasts and ignoring them.
     */
    public void unregisterReceiver(){
        this.mListener = null;
    }

    public interface Contract {
        interface Callback {
            void onMetaUpdate(AudioFirstPlayPlaylist fpPlaylist);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "onReceive");
        if (mListener != null) {
            // The key must match the one the sender uses, and an absent extra hands null to the
            // callback. A value of another type throws ClassCastException.
            AudioFirstPlayPlaylist fpPlaylist = (AudioFirstPlayPlaylist) intent.getSerializableExtra("firstplay_playlist");
            mListener.onMetaUpdate(fpPlaylist);
        }
    }
}
