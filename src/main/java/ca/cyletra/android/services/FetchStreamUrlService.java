/*
 * Resolves a playable stream URL for a track as queued background work. It downloads a JSON
 * document from the given medianet URL, reads its "url" field, and broadcasts that value with the
 * track id to FetchStreamUrlReceiver. Before downloading, it asks the application's audio service
 * to take its locks if either lock is missing. A null download runs the audio service's disconnect
 * handling instead of broadcasting. JSON, I/O and null-pointer failures broadcast only the track
 * id.
 */
package ca.cyletra.android.services;

import android.content.Intent;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.receivers.FetchStreamUrlReceiver;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class FetchStreamUrlService extends JobIntentService {
    private static final String TAG = FetchStreamUrlService.class.getName();

    /**
     * Every enqueueWork call for this service must pass this id.
     */
    public static final int JOB_ID = 1;

    public static final String EXTRA_TRACK_ID = "stream_service_trackId";

    public  static final String EXTRA_MEDIANET_URL = "stream_service_medianet_url";

    public FetchStreamUrlService() {
        super();
    }

    @Override
    public void onCreate () {
        super.onCreate();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The worker thread is raised to urgent-audio priority, and the priority is not restored
        // after the job.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtils.LOGE(TAG, "onHandleIntent...");
        try {

            String url = intent.getStringExtra(EXTRA_MEDIANET_URL);
            String trackId = intent.getStringExtra(EXTRA_TRACK_ID);

            //If net goes down lock wifi and wake lock because will be locking on thread trying to establish connection
            if (CbcApplication.getAudioService().wakeLockNull() || CbcApplication.getAudioService().wifiLockNull()) {
                CbcApplication.getAudioService().acquireLocks();
            }

            // The second argument is a key read from resources. A null result is handled in the
            // else branch below.
            String responseString = NetworkUtils.downloadString(url, getResources().getString(R.string.hls_key));
            ObjectMapper mapper = new ObjectMapper();
            if (responseString != null) {
                JsonNode rootNode = mapper.readTree(responseString);
                // A missing "url" field gives a missing node, whose asText is an empty string, so
                // the receiver then gets "" rather than null.
                String output = rootNode.at("/url").asText();

                //Setup the intent to be used by the Receiver
                Intent receiverIntent = new Intent();
                receiverIntent.setAction(FetchStreamUrlReceiver.ACTION_RECEIVER);
                receiverIntent.putExtra(FetchStreamUrlReceiver.EXTRA_STREAM_URL, output);
                receiverIntent.putExtra(FetchStreamUrlReceiver.EXTRA_TRACK_ID, trackId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(receiverIntent);

            } else {
                // On this path no broadcast is sent for the track; only the audio service's
                // disconnect handling runs.
                LogUtils.LOGE(TAG, "timout calling timeoutPauseApp");
                CbcApplication.getAudioService().onDisconnectedOrFailed();
            }
        } catch (JsonProcessingException e) {
            // JsonProcessingException is a subclass of IOException, so it must be caught before
            // it. All three handlers end in the same failure broadcast.
            LogUtils.LOGI(TAG, "JsonProcessingException: " + e);
            e.printStackTrace();
            sendLookupFailed(intent);
        } catch (IOException e) {
            LogUtils.LOGI(TAG, "IOException: " + e);
            e.printStackTrace();
            sendLookupFailed(intent);
        } catch (NullPointerException e) {
            LogUtils.LOGI(TAG, "NullPointer: " + e);
            e.printStackTrace();
            sendLookupFailed(intent);
        }
    }

    /**
     * A lookup that failed is reported with no URL, which puts the playlist manager in its ERROR
     * state instead of leaving it FETCHING.
     */
    private void sendLookupFailed(Intent intent) {
        // No EXTRA_STREAM_URL is added, so the receiver reads null as the URL.
        Intent receiverIntent = new Intent(FetchStreamUrlReceiver.ACTION_RECEIVER);
        receiverIntent.putExtra(FetchStreamUrlReceiver.EXTRA_TRACK_ID, intent.getStringExtra(EXTRA_TRACK_ID));
        LocalBroadcastManager.getInstance(this).sendBroadcast(receiverIntent);
    }
}
