/*
 * Sends one playback log entry per received intent: four extras are packed into a JSON object and
 * posted with a blocking OkHttp call to the playback log address, and the reply body is only
 * logged. IntentService handles the intents one at a time on its own worker thread, so the
 * blocking call stays off the main thread.
 */
package ca.cyletra.android.services;

import android.app.IntentService;
import android.content.Intent;

import ca.cyletra.android.R;
import ca.cyletra.android.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoggingService extends IntentService {
	private static final String TAG = LoggingService.class.getName();

	/**
	 * Callers set these extras; all but the user id are written into the JSON unquoted, so they
	 * must already be JSON values such as numbers.
	 */
	public static final String EXTRA_USER_ID = "user_id",
			EXTRA_TRACK_ID = "track_id", EXTRA_SOURCE_ID = "source_id",
			EXTRA_WEBRADIO_ID = "webradio_id";

	public LoggingService() {
		super(LoggingService.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String user_id = intent.getStringExtra(EXTRA_USER_ID);
		String track_id = intent.getStringExtra(EXTRA_TRACK_ID);
		String source_id = intent.getStringExtra(EXTRA_SOURCE_ID);
		String webradio_id = intent.getStringExtra(EXTRA_WEBRADIO_ID);

		try 
		{
			String POST_URL = this.getString(R.string.url_base_dj_module) + "/playbacklog";
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();
		    
            // For example, user "a", track "12", source "3" and web radio "7" give
            // {"userId":"a","trackId":12,"sourceId":3,"webRadioId":7}; an absent extra appears as
            // the text null.
            String json = "{" + 
		    "\"userId\":\"" + user_id + "\"," +
		    "\"trackId\":" + track_id + "," + 
		    "\"sourceId\":" + source_id + "," + 
		    "\"webRadioId\":" + webradio_id + "}";
		
		    LogUtils.LOGD(TAG, "Logging | Logging this track " + json);
		
			RequestBody body = RequestBody.create(JSON, json);
		    Request request = new Request.Builder()
		        .url(POST_URL)
		        .post(body)
		        .build();
		    Response response = client.newCall(request).execute();
		    String outputString = response.body().string();
		    LogUtils.LOGD(TAG, outputString); 		    
		} 
		catch (Exception e) 
		{
			// Any failure, network or otherwise, is only logged and the entry is not retried.
			LogUtils.LOGD( TAG, e.getMessage());
		}
	}

}
