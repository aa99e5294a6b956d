/*
 * Parses a lineup document from a stream into a list of lineups, each with its id, title and
 * genres, and hands the list to a listener. run() does the work and calls the listener on
 * whichever thread runs it; the listener is not called when the stream is null or parsing throws.
 */
package ca.cyletra.android.tasks;

import ca.cyletra.android.models.Genre;
import ca.cyletra.android.utils.LogUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class FetchLineupIdsTask implements Runnable {

	private static String TAG = FetchLineupIdsTask.class.getName();
	
	private InputStream mInput = null;
	private CallbackListener mListener = null;
	
	/**
	 * Receives the parsed lineups in document order; an absent or empty lineups array gives an
	 * empty list.
	 */
	public interface CallbackListener {
		public void OnLoadCompletedListener(ArrayList<LineupId> root);
	}

	/**
	 * Inner, not static, so each instance keeps a reference to the task that built it.
	 */
	public class LineupId {
		private String mId,
					   mTitle;
		
		private ArrayList<Genre> genreContext;

		public LineupId(String id, String title, ArrayList<Genre> genreContext) {
			this.mId = id;
			this.mTitle = title;
			this.genreContext = genreContext;
		}

		public String getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}
		
		public ArrayList<Genre> getGenreContext(){
			return genreContext;
		}
	}
	
	public FetchLineupIdsTask(CallbackListener listener, InputStream jsonFile) {
		this.mListener = listener;
		this.mInput = jsonFile;
	}
	
	@Override
	public void run() {
		
		ArrayList<LineupId> output = new ArrayList<LineupId>();
		
		if(mInput != null)
		{
			try {
				
				ObjectMapper mapper = new ObjectMapper();
				// at() yields a missing node rather than null when /lineups is absent, and its
				// elements() iterator is then simply empty.
				Iterator<JsonNode> lineupIds = mapper.readTree(mInput).at("/lineups").elements();
				
				while(lineupIds.hasNext())
				{
					//Gather the first node of the object/array
					JsonNode lineup     = lineupIds.next();
					
					//parse data from the iterator object
					String id           = lineup.at("/id"   ).asText();				
					// A missing id or title reads as an empty string through asText().
					String title        = lineup.at("/title").asText();
					
					ArrayList<Genre> genreContext = new ArrayList<Genre>();
					// Each genre is read from its id and name fields; a lineup without /genres
					// gets an empty genre list.
					Iterator<JsonNode> genre = lineup.at("/genres").elements();
					
					if(genre != null) {
						
						while(genre.hasNext())
						{
							JsonNode genreElm = genre.next();
							
							String genreElmId = genreElm.at("/id").asText();				
							String genreElmName = genreElm.at("/name").asText();
							
							genreContext.add(new Genre(genreElmId, genreElmName));
						}
					}
					
					//Add the content to the array
					output.add(new LineupId(id, title, genreContext));
				}
				
				//Fire the listener
				if(mListener != null)
				{
					this.mListener.OnLoadCompletedListener(output);
				}
				
			} catch (JsonProcessingException e) {
				// Failures are logged and swallowed, so a caller waiting on the listener gets no
				// signal of them.
				LogUtils.LOGI(TAG, "JsonProcessingException: " + e);
				e.printStackTrace();
			} catch (IOException e) {
				LogUtils.LOGI(TAG, "IOException: " + e);
				e.printStackTrace();
			} catch (NullPointerException e) {
				LogUtils.LOGE(TAG, "NullPointerException: " + e);
				e.printStackTrace();
			}
		}
	}
}
