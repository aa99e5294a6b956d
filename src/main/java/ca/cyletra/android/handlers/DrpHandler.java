package ca.cyletra.android.handlers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

import ca.cyletra.android.tasks.DrpFetchTask;

/**
 * DRP Handler
 */

public class DrpHandler extends Handler implements DrpFetchTask.DrpContract.Callback {
    public static final String DRP_EXTRA_URL = "DRP_EXTRA_URL";
    public static final String DRP_EXTRA_LOCALE_ID = "DRP_EXTRA_LOCALE_ID";

    private final int mRetryThreshold = 5;
    private int mRetryAttempts = 0;
    private DrpHandlerContract.Listener mListener;
    private DrpFetchTask mDrpFetchTask;

    public DrpHandler(Looper looper, DrpHandlerContract.Listener listener) {
        super(looper);
        mListener = listener;
    }

    /**
     * Only an Intent that carries both DRP_EXTRA_URL and DRP_EXTRA_LOCALE_ID starts a fetch. Any
     * other message is ignored.
     */
    public void handleMessage(Message msg) {
        final Object obj = msg.obj;
        if (obj instanceof Intent) {
            final Intent drpIntent = (Intent) obj;
            String url = drpIntent.getStringExtra(DRP_EXTRA_URL);
            String localeId = drpIntent.getStringExtra(DRP_EXTRA_LOCALE_ID);
            if (url != null && localeId != null) {
                // Each accepted message replaces the stored task, so destroy() and later retries
                // only cancel or repost the most recent one. A pending run of the task it replaces
                // is dropped, and the new check gets its own retries.
                removeCallbacks(mDrpFetchTask);
                mRetryAttempts = 0;
                mDrpFetchTask = new DrpFetchTask(this, url, localeId);
                post(mDrpFetchTask);
            }
        }
    }

    public void destroy() {
        removeCallbacks(mDrpFetchTask);
    }

    /**
     * Handler for DRP fetch response
     * @param httpStatus the http status code
     * @param retryTime the time to retry
     * @param drpFallbackUrl the drp fallback url used to play the correct data
     */
    public void onFetchCompleted(int httpStatus, int retryTime, String drpFallbackUrl) {
        Intent drpIntent = new Intent("com.syvetro.musique.DRP.RECEIVER");
        // On 200, any pending retry of the task is dropped and the broadcast reports success.
        if(httpStatus == HttpURLConnection.HTTP_OK) {
            removeCallbacks(mDrpFetchTask);
            drpIntent.putExtra("drp_status", true);
        }
        // On 503 with a positive retry time, the same task is posted again after retryTime
        // milliseconds, at most mRetryThreshold times. Any other status, or 503 with a retry time
        // of zero or less, leaves the intent without a drp_status extra.
        if (httpStatus == HttpURLConnection.HTTP_UNAVAILABLE && retryTime > 0) {
            if (mRetryAttempts++ < mRetryThreshold) {
                postDelayed(mDrpFetchTask, retryTime);
            }
            drpIntent.putExtra("drp_status", false);
            drpIntent.putExtra("drp_fallback_url", drpFallbackUrl);
        }

        // The listener hears about every completed fetch, whatever its status.
        if (mListener != null) {
            mListener.onFetchStatusCompleted(drpIntent);
        }
    }

    /**
     * Contracts
     */
    public interface DrpHandlerContract {
        /**
         * Listeners
         */
        interface Listener {
            void onFetchStatusCompleted(Intent drpIntent);
        }
    }
}
