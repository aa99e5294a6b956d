/*
 * Answers connectivity questions through the Android ConnectivityManager and runs blocking HTTP
 * requests over one static OkHttp client shared by the download and response methods. That client
 * is built lazily with five-second connect and read timeouts unless setOkHttpClient installs one
 * first. Request URLs and response codes are logged. Responses come back whatever their status
 * code.
 */
package ca.cyletra.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {
    public static final String TAG = LogUtils.formatLogTag(NetworkUtils.class);

    /**
     * Values are milliseconds, matching TimeUnit.MILLISECONDS in setDefaultClient, so 5 * 1000
     * means five seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 5 * 1000;

    /**
     * Null until the first request or a setOkHttpClient call; isOkHttpClientSet reports which.
     */
    private static OkHttpClient sClient;

    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @param context Context
     * @param networkType using ConnectivityManager type value
     * @return true connected
     */
    public static boolean isConnectionType(Context context, int networkType) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo yields null for a type the device does not support, which also gives
        // false.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(networkType);

        return networkInfo != null && networkInfo.isConnected();
    }

    public static String downloadString(String url)
            throws IOException {
        if (sClient == null) {
            setDefaultClient();
        }

        LogUtils.LOGI(TAG, "request url: " + url);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute blocks the calling thread until a response arrives, a timeout passes or an
        // IOException is thrown.
        Response response = sClient.newCall(request).execute();
        LogUtils.LOGI(TAG, "response code: " + response.code());
        // The whole body is read into a string even for non-2xx codes, so an error page comes back
        // as if it were content.
        return response.body().string();
    }

    public static Response getResponse(Request request) throws IOException {
        if (sClient == null) {
            setDefaultClient();
        }
        LogUtils.LOGI(TAG, "request url: " + request.url().toString());

        Response response = sClient.newCall(request).execute();
        LogUtils.LOGI(TAG, "response code: " + response.code());
        // Returned unread; the caller owns the response and must close its body.
        return response;
    }

    /**
     * Builds and sets the shared client.
     *
     * @param builder OkHttpClient.Builder
     */
    public static void setOkHttpClient(OkHttpClient.Builder builder) {
        // Replaces any existing client, including the lazy default, for every later request.
        sClient = builder.build();
    }

    public static boolean isOkHttpClientSet() {
        return sClient != null;
    }

    private static void setDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);

        sClient = builder.build();
    }

    public static String downloadString(String url, String encodedAuth)
            throws IOException {
        if (sClient == null) {
            setDefaultClient();
        }

        LogUtils.LOGI(TAG, "request url: " + url);

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", encodedAuth)
                .build();

        Response response = sClient.newCall(request).execute();
        LogUtils.LOGI(TAG, "response code: " + response.code());
        return response.body().string();
    }
}
