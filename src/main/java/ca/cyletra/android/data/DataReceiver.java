/*
 * Relays the outcome of a data update broadcast to a listener and may show a toast. onReceive
 * checks the action, reads the success flag, id and data Uri, then calls the listener's success or
 * error callbacks; after unregisterListener, only the toast step runs.
 */
package ca.cyletra.android.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.Serializable;

public class DataReceiver extends BroadcastReceiver  implements Serializable {
    private DataContract.listener mDataListener;

    public static final String ACTION_DATA_RECEIVER =
            "com.syvetro.musique.data.RECEIVER"; //NON-NLS

    public static final String EXTRA_SUCCESS =
            "extra_success"; //NON-NLS


    public static final String EXTRA_TOAST =
            "extra_toast"; //NON-NLS

    public static final String EXTRA_ID =
            "extra_id"; //NON-NLS

    public DataReceiver(DataContract.listener listener) {
        this.mDataListener = listener;
    }

    public void unregisterListener(){
        this.mDataListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (mDataListener != null){
            final String action = intent.getAction();
            // Only checked while a listener is set; returning here also skips the toast.
            if (action == null || !action.equals(ACTION_DATA_RECEIVER)) {
                return;
            }
            // A missing flag defaults to false, so the broadcast is handled as an error.
            final boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);

            // The id defaults to 0 when the extra is absent.
            final int id = intent.getIntExtra(EXTRA_ID,0);
            final String dataUri = intent.getStringExtra(DataService.KEY_DATA_URI);

            if (success) {
                mDataListener.onDataSuccess(id, dataUri);
            } else {
                mDataListener.onDataError("500", dataUri);
                mDataListener.onDataError(id, dataUri);
            }

        }

        // Reached whether or not a listener is set.
        String toastMessage = intent.getExtras().getString(EXTRA_TOAST);
        if (toastMessage != null){
            Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public interface DataContract {
        interface listener {
            void onDataSuccess(final int id, final String dataUri);
            void onDataError(final int id, final String dataUri);
            void onDataError(final String errorMessage, final String dataUri);
        }
    }
}
