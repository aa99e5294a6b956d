package ca.cyletra.android.data;

import android.app.IntentService;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.data.helper.NeuroHelper;
import ca.cyletra.android.utils.LogUtils;

import java.io.IOException;

import static ca.cyletra.android.utils.LogUtils.LOGI;

/**
 * Handles one intent at a time on the IntentService worker thread. It routes the data Uri to a
 * helper, runs its update, then broadcasts the outcome inside this process.
 */
public class DataService extends IntentService {

    private static final String TAG = LogUtils.formatLogTag(DataService.class);
    /**
     * Authority string
     */
    public static final String AUTHORITY =
            "ca.cyletra.android.data.service.data";                                        //NON-NLS
    /**
     * Authority Uri.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("data"
            + "://" + AUTHORITY);
    /**
     * UriMatcher matcher to neuro item.
     */
    private static final int NEURO = 10;

    /**
     * UriMatcher matcher to dj module.
     */
    private static final int DJ_MODULE = 20;

    /**
     * Extra key for the data page.
     */
    public static final String KEY_DATA_PAGE =
            "key_data_page"; //NON-NLS

    /**
     * Extra key for the toast message used on success
     */
    public static final String KEY_TOAST_SUCCESS =
            "key_toast_success"; //NON-NLS

    /**
     * Extra key for the toast message used on failure
     */
    public static final String KEY_TOAST_FAIL =
            "key_toast_fail"; //NON-NLS

    /**
     * Extra key for the data Uri to process
     */
    public static final String KEY_DATA_URI =
            "key_data_uri"; //NON-NLS


    /**
     * Extra key for the cache flush setting
     */
    public static final String KEY_CACHE_FLUSH =
            "key_cache_flush"; //NON-NLS

    /**
     * Matches data Uris to the helper that handles them.
     */
    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // /neuro
        sUriMatcher.addURI(AUTHORITY, "neuro/*", NEURO);

        //dj module
        sUriMatcher.addURI(AUTHORITY, "djmodule/*", DJ_MODULE);
    }


    public DataService() {
        // The name is used for the worker thread.
        super(DataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry extras: logging, routing and toast lookup all dereference this
        // bundle.
        final Bundle extras = intent.getExtras();

        boolean success = processPendingUpdate(extras);

        LOGI(TAG, "onHandleIntent(...) success=" + success + "|| extras=" + extras.toString());

        final Intent sourceBroadcast = new Intent(DataReceiver.ACTION_DATA_RECEIVER);
        sourceBroadcast.putExtra(DataReceiver.EXTRA_SUCCESS, success);

        // The toast follows the result. If the matching key is absent, no toast extra is sent and
        // the receiver shows nothing.
        String toastMessage = success ? extras.getString(KEY_TOAST_SUCCESS) : extras.getString(KEY_TOAST_FAIL);

        if (toastMessage != null){
            sourceBroadcast.putExtra(DataReceiver.EXTRA_TOAST, toastMessage);

        }

        // The data Uri is echoed back so receivers can tell which request finished.
        sourceBroadcast.putExtra(KEY_DATA_URI, extras.getString(KEY_DATA_URI));

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(this);
        // Only receivers registered with LocalBroadcastManager in this process get this, not ones
        // registered through Context.
        broadcastManager.sendBroadcast(sourceBroadcast);

    }

    /**
     * Returns the helper's result, or false if the update throws IOException.
     */
    protected boolean processPendingUpdate(Bundle extras) {
        LOGI(TAG, "processPendingUpdate(...)");

        boolean result = false;
        // KEY_DATA_URI is required. An unmatched Uri makes routeUpdate throw
        // UnsupportedOperationException, which is not caught here, so no broadcast is sent for it.
        final Uri dataUri = Uri.parse(extras.getString(KEY_DATA_URI));
        final BaseHelper helper = routeUpdate(dataUri);

        if (helper != null) {
            try {
                result = helper.processUpdate(dataUri, extras);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Routes an incoming update request to the appropriate Helper Class
     *
     * @param uri the URI to know which helper must be called
     * @return the Neuro or DJ module Helper class according to the URI given in parameters
     */
    private BaseHelper routeUpdate(Uri uri) {
        final int match = sUriMatcher.match(uri);

        BaseHelper helper = null;

        switch (match) {
            case NEURO:
                // A new helper is built per request, using the application context rather than the
                // short-lived service.
                helper = new NeuroHelper(getApplicationContext());

                break;
            case DJ_MODULE:
                helper = new DjModuleHelper(getApplicationContext());

                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }

        return helper;
    }
}
