package ca.cyletra.android.tasks;

import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.Normalizer;

/**
 * Downloads one program's JSON and passes a Program to the listener synchronously, on the thread
 * that runs run(), or null when the download or its JSON fails.
 */
public class FetchScheduleTask implements Runnable{
	
	private OnRequestCompletedListener callbackListener = null;
	private String TAG = FetchScheduleTask.class.getName();
	
	private String url;
	private String station;
	private String radio;
	
	public interface OnRequestCompletedListener {
		public void onFetchScheduleCompleted(Program program);
	}
	
	/**
	 * Creates a task with an empty radio and station.
	 * @param listener
	 * @param apiUrl Raw URL to fetch
	 */
	public FetchScheduleTask(OnRequestCompletedListener listener, String apiUrl) {
		
		this.callbackListener = listener;
		this.url = apiUrl;
		// Empty strings, not null, so Program always receives non-null radio and station.
		this.station = "";
		this.radio = "";
	}
	
	/**
	 * Creates a task that sets radio and station on the fetched program.
	 * @param listener
	 * @param apiUrl Raw URL to fetch
	 * @param ApiRadio Radio from R.strings
	 * @param ApiStation Station (from the region Id) selected by the app user or from the app settings
	 */
	public FetchScheduleTask(OnRequestCompletedListener listener, String apiUrl, String ApiRadio, String ApiStation) {
		
		this.callbackListener = listener;
		this.url = apiUrl;
		this.station = ApiStation;
		this.radio = ApiRadio;
	}

	@Override
	public void run() {
		try 
		{
			// The timestamp is that of this run, so a refresh asks for the programme on air now.
			String responseString = NetworkUtils.downloadString(
					url.replaceFirst("timestamp=\\d+", "timestamp=" + System.currentTimeMillis() / 1000L));
			LogUtils.LOGD(TAG, "schedule response string " + responseString + ", \n URL: " + url);
			ObjectMapper mapper = new ObjectMapper();
			JsonNode program = mapper.readTree(responseString);
			
			LogUtils.LOGD(TAG, "Is Title null? : " + program.at("/Title").isNull());
			
			// isNull() is true only for an explicit JSON null, which would otherwise read as
			// "null". A missing field is a missing node whose text is "". Both cases give "".
			String title = program.at("/Title").isNull() ? "" : program.at("/Title").asText();
			String summary = program.at("/Summary").isNull() ? "" : program.at("/Summary").asText();
			String artwork = "";
			
			JsonNode artworkNode = program.at("/ImageUrlSet");
			// A missing ImageUrlSet still enters this block and falls back to "/Image". An
			// explicit null ImageUrlSet leaves artwork as "" and never checks "/Image".
			if(!artworkNode.isNull()){
				artwork = (artworkNode.at("/v2x3").isNull()) ? "" : artworkNode.at("/v2x3").asText();
				if(artwork.isEmpty()){
					artwork = (!program.at("/Image").isNull()) ? program.at("/Image").asText(): "";
				}
			}
			
			// Strip diacritics from the artwork URL
			artwork = Normalizer.normalize(artwork, Normalizer.Form.NFD);
			// For example, "é" decomposes to "e" plus a combining accent, and only the "e" is
			// kept.
			artwork = artwork.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
			
			LogUtils.LOGD(TAG, "Program artwork " + artwork);
			
			// A missing or non-numeric Ttl gives 0, which the schedule services treat as a retry
			// case.
			int ttl = program.at("/Ttl").asInt();
			
			//Fire the listener
			if(this.callbackListener != null) {
				
				Program output = new Program(title,summary,artwork,ttl, radio, station );
				callbackListener.onFetchScheduleCompleted(output);
			}
			
		}
		catch (JsonProcessingException e) {
			LogUtils.LOGI(TAG, "JsonProcessingException: " + e);
			e.printStackTrace();
			notifyFailed();
		} catch (IOException e) {
			LogUtils.LOGI(TAG, "IOException: " + e);
			e.printStackTrace();
			notifyFailed();
		} catch (Exception e) {
			LogUtils.LOGI(TAG, "IOException: " + e);
			e.printStackTrace();
			notifyFailed();
		}
	}
	
	private void notifyFailed() {
		if(this.callbackListener != null) {
			callbackListener.onFetchScheduleCompleted(null);
		}
	}

}
