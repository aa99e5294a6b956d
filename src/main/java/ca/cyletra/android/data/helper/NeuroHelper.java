package ca.cyletra.android.data.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ca.cyletra.android.R;
import ca.cyletra.android.data.BaseFeedHandler;
import ca.cyletra.android.data.BaseHelper;
import ca.cyletra.android.data.DataService;
import ca.cyletra.android.data.contract.LineupContract;
import ca.cyletra.android.data.handler.NeuroHandler;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class NeuroHelper extends BaseHelper {

    private static final String TAG = LogUtils.formatLogTag(NeuroHelper.class);

    public static final String BASE_URI = "neuro";
    public static final String PATH_LINEUPS = "lineups";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DataService.AUTHORITY_URI, BASE_URI);
    public static final String
        KEY_PARAMS = "key_params";

    // Given the base URI of the module, append the lineupId to the end
    public final static Uri buildLineupUri(String lineupId) {
        return CONTENT_URI.buildUpon().appendPath(lineupId).build();
    }

    // Given a lineup URI, return just the lineupId
    public static final String getLineupId(Uri uri) {
        // Index 1 matches buildLineupUri's layout, BASE_URI then the lineupId.
        return uri.getPathSegments().get(1);
    }

    // CONSTRUCTOR
    public NeuroHelper(Context context) {
        super(context);
    }

    /**
     * Takes an Intent for DataService via processUpdate(..) and downloads the data as a string
     * from the web server, calls the Handler to convert the data into ContentValues
     * and then stores them through the ContentResolver.
     */
    @Override
    public boolean processUpdate(Uri uri, Bundle extras) throws IOException {
        LogUtils.LOGI(TAG, "processUpdate(..) with uri: " + uri.toString() + " and extras: " + extras.toString());
        // What type of content are we parsing as ContentValues?
        BaseFeedHandler handler = new NeuroHandler.LineupItemHandler();

        // Should we flush the cache for new entries?
        boolean cacheFlush = extras.getBoolean("key_cache_flush", true);

        // The lineupId the user wants to get lineup data for
        String contentId = getLineupId(uri);
        // Get the page number from params
        int pageNumber = extras.getInt("key_data_page");
        // What is the url to get the lineup data from?
        String contentUrl = mContext.getString(R.string.url_base_neuro)
                + "/"
                + PATH_LINEUPS
                + "/"
                + contentId
                + "?pagenumber=" + pageNumber;
        LogUtils.LOGD(TAG, "ContentUrl: " + contentUrl);

        if (contentUrl == null) {
            return false;
        }
        // Get the response from the server
        Response response = null;
        try {
            // Build the request
            Headers headers = new Headers.Builder()
                    .add("Authorization", mContext.getString(R.string.neuro_key))
                    .build();
            Request request = new Request.Builder()
                    .url(contentUrl)
                    .headers(headers)
                    .build();
            // Access the request's returned body
            response = NetworkUtils.getResponse(request);
            // Send false if there was no response, or if the status is not a success, otherwise proceed
            if (response == null || !response.isSuccessful()) {
                return false;
            }

            // A response without a body is handed to the parser as an empty string; the parser
            // decides whether that yields null.
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            ArrayList<ContentValues> values = handler.parse(responseString, contentId);
            if (values == null) { // Trouble parsing the Downloaded data
                return false;
            }

            LogUtils.LOGV(TAG, "ContentValues = " + values.toString());

            // Save the values to the database
            Uri providerUri = LineupContract.Lineup.buildLineupUri(contentId);
            ContentResolver contentResolver = mContext.getContentResolver();
            // Pass cacheFlush false for later pages so their rows are appended to earlier pages
            // instead of replacing them.
            if (cacheFlush) { // Remove the old cache of data
                int numRows = contentResolver.delete(providerUri, null, null);
                LogUtils.LOGI(TAG, "Deleted " + numRows + " rows");
            }
            int numRows = contentResolver.bulkInsert(providerUri, values.toArray(new ContentValues[0]));
            LogUtils.LOGI(TAG, "Inserted " + numRows + " rows");

        } catch (IOException | NullPointerException e) { // Trouble getting the download, or saving to the database
            e.printStackTrace();
            return false;
        } finally { // In all cases, close the response body, if there was one
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return true;
    }

    /**
     * Starts the DataService, which will attempt to download the lineup data for the given
     * lineupId and page, and then save that data to the database.
     */
    public static void fetchLineupData(Context context, String lineupId, int pageNumber, boolean cacheFlush) {
        Intent lineupApiIntent = new Intent(context, DataService.class);
        Bundle extras = new Bundle();
        extras.putString("key_data_uri", buildLineupUri(lineupId).toString());
        extras.putInt("key_data_page", pageNumber);
        extras.putBoolean("key_cache_flush", cacheFlush);
        lineupApiIntent.putExtras(extras);
        context.startService(lineupApiIntent);
    }

    /**
     * First page, replacing any cached rows for this lineup.
     */
    public static void fetchLineupData(Context context, String lineupId) {
        fetchLineupData(context, lineupId, 1, true);
    }

}
