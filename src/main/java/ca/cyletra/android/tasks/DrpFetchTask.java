package ca.cyletra.android.tasks;

import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the DRP (recovery) status of a locale and hands it to the callback on whichever thread
 * calls run(): 200 when the service is up; 503 when it is down, with the retry delay and the
 * fallback page to show meanwhile.
 */
public class DrpFetchTask implements Runnable {

    private static final String TAG = LogUtils.formatLogTag(DrpFetchTask.class);

    private final DrpContract.Callback mCallback;
    private final String mUrl;
    private final String mLocaleId;

    public interface DrpContract {
        interface Callback {
            /**
             * @param retryTime      milliseconds before asking again (503 only, else 0)
             * @param drpFallbackUrl the page to show while down (503 only, else null)
             */
            void onFetchCompleted(int httpStatus, int retryTime, String drpFallbackUrl);
        }
    }

    public DrpFetchTask(DrpContract.Callback callback, String url, String localeId) {
        mCallback = callback;
        mUrl = url;
        mLocaleId = localeId;
    }

    /**
     * A request that gets no answer is not reported.
     */
    @Override
    public void run() {
        Request request = new Request.Builder()
                .url(mUrl + "?locale=" + mLocaleId)
                .build();
        Response response = null;
        try {
            response = NetworkUtils.getResponse(request);
            int retryTime = 0;
            String fallbackUrl = null;
            if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Retry-After is in seconds
                String retryAfter = response.header("Retry-After");
                retryTime = retryAfter == null ? 0 : Integer.parseInt(retryAfter.trim()) * 1000;
                fallbackUrl = new ObjectMapper().readTree(response.body().string())
                        .at("/fallbackUrl").asText();
            }
            LogUtils.LOGD(TAG, "DRP status " + response.code() + ", retry in " + retryTime + " ms");
            mCallback.onFetchCompleted(response.code(), retryTime, fallbackUrl);
        } catch (IOException | NumberFormatException e) {
            LogUtils.LOGE(TAG, "DRP status not read: " + e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
