/*
 * Forwards a broadcast to FetchStreamUrlService as queued background work. Only the medianet URL
 * and track id extras are copied into a fresh service intent.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.services.FetchStreamUrlService;
import ca.cyletra.android.utils.LogUtils;

public class EnqueueWorkReceiver extends BroadcastReceiver{

    private static final String TAG = EnqueueWorkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "onReceive");

        // The incoming action and any other extras are dropped. An extra that is missing is copied
        // as null.
        Intent serviceIntent = new Intent(context, FetchStreamUrlService.class);
        serviceIntent.putExtra(FetchStreamUrlService.EXTRA_MEDIANET_URL,
                intent.getStringExtra(FetchStreamUrlService.EXTRA_MEDIANET_URL));
        serviceIntent.putExtra(FetchStreamUrlService.EXTRA_TRACK_ID,
                intent.getStringExtra(FetchStreamUrlService.EXTRA_TRACK_ID));

        // Every request sent from here uses the same JOB_ID, which is the id the service's work
        // queue is keyed by.
        FetchStreamUrlService.enqueueWork(context, FetchStreamUrlService.class,
                FetchStreamUrlService.JOB_ID, serviceIntent);
    }
}
