/*
 * Relays any broadcast it receives to a listener as a bare status-changed call that carries no
 * data from the intent. Neither the action nor the STATUS enum is checked here, so the listener
 * must find out the current state on its own.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.utils.LogUtils;

public class RecoveryChangeReceiver extends BroadcastReceiver {
    private final String TAG = RecoveryChangeReceiver.class.getName();

    public static final String ACTION_RECEIVER = "com.syvetro.musique.RECOVERY_CHANGE.RECEIVER";

    public enum STATUS {
        ONLINE,
        OFFLINE
    }

    // Communication to register as a listener
    public interface OnRecoveryChangeInterface{
        void onStatusChanged();
    }

    /**
     * Passing null here makes every broadcast a no-op, since no setter exists to supply a listener
     * later.
     */
    public RecoveryChangeReceiver(OnRecoveryChangeInterface onRecoveryChangeInterface){
        this.listener = onRecoveryChangeInterface;
    }

    // Using this Interface to keeping track or who is listening for Recovery change
    private OnRecoveryChangeInterface listener = null;

    public void unregisterListener(){
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "onReceive RecoveryChangeReceiver");
        // This guard skips the call once unregisterListener has cleared the listener.
        if(listener != null){
            listener.onStatusChanged();
        }
    }
}
