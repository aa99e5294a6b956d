/*
 * Fetches First Play album metadata from the URL in the start intent and builds an
 * AudioFirstPlayPlaylist with one CBCAudioTrack per album track. The playlist is broadcast
 * in-process to FirstPlayMetaReceiver under "firstplay_playlist". Requests run one at a time on
 * the IntentService worker thread, each with an Authorization header read from resources. A
 * missing URL, a 500 response or any exception ends the request with no broadcast, so the receiver
 * only hears of successful fetches.
 */
package ca.cyletra.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.R;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.PlaylistBuilder;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.receivers.FirstPlayMetaReceiver;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Request;
import okhttp3.Response;

public class FirstPlayMetaService extends IntentService {

    private static final String TAG = FirstPlayMetaService.class.getName();
    /**
     * Start intents must carry the metadata URL under this key; without it, onHandleIntent does
     * nothing.
     */
    public static final String KEY_FP_META_URL = "firstplay_meta_url";

    public FirstPlayMetaService(){
        super(FirstPlayMetaService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.LOGD(TAG, "onHandleIntent");
        String fp_meta_url = intent.getStringExtra(KEY_FP_META_URL);
        if(fp_meta_url != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(FirstPlayMetaReceiver.ACTION_RECEIVER);

            try {

                //TODO: poossible null pointer here

                //Grab data from remote API

                Request request = new Request.Builder()
                    .url(fp_meta_url)
                    .header("Authorization", this.getApplicationContext().getString(R.string.neuro_key))
                    .build();

                // Any status other than 500, including other error codes, is parsed as if it held
                // data. A body that is not JSON throws and is only logged below.
                Response responseOutput = NetworkUtils.getResponse(request);

                //A 500 response means there is no data; nothing is broadcast in that case.
                if(responseOutput.code() != 500){

                    //Parse Content
                    String responseString = responseOutput.body().string();
                    ObjectMapper mapper = new ObjectMapper();

                    JsonNode rootNode = mapper.readTree(responseString);

                    //Reading results
                    String taxonomyPlaylistId = rootNode.at("/id").asText();
                    rootNode.at("/title").asText();
                    String taxonomyAlbumTitle = rootNode.at("/album/title").asText();
                    // This takes the link of the first concrete image; a missing path yields an
                    // empty string.
                    String taxonomyAlbumImgUrl = rootNode.at("/album/summaryImage/concreteImages/0/mediaLink/href").asText();

                    String taxonomyAlbumArtists = "";
                    //Check for Exclusive FirstPlay
                    boolean isExclusive = rootNode.at("/album/isExclusiveFirstPlay").asBoolean();

                    Iterator<JsonNode> albumArtists = rootNode.at("/album/artists").elements();
                    JsonNode albumArtist;
                    // Artist names are joined with ", ", so artists "A" and "B" give "A, B" and no
                    // artists give "".
                    while (albumArtists.hasNext()) {
                        albumArtist = albumArtists.next();
                        if (!taxonomyAlbumArtists.isEmpty()) {
                            taxonomyAlbumArtists += ", ";
                        }
                        taxonomyAlbumArtists += albumArtist.at("/name").asText();
                    }

                    //Constructing the response object

                    PlaylistBuilder pInfoBuilder = new PlaylistBuilder(taxonomyPlaylistId, taxonomyAlbumTitle, AbstractPlaylist.PLAYLIST_TYPE.AUDIO_FIRST_PLAY, getApplication());
                    // The builder's result for the AUDIO_FIRST_PLAY type is cast here. A different
                    // class would throw ClassCastException, which is caught and logged below.
                    AudioFirstPlayPlaylist fpPlaylist = (AudioFirstPlayPlaylist) pInfoBuilder.build();

                    fpPlaylist.setAlbumName(taxonomyAlbumTitle);
                    fpPlaylist.setAlbumArtists(taxonomyAlbumArtists);
                    fpPlaylist.setAlbumImg(taxonomyAlbumImgUrl);

                    //FirstPlayTracks
                    ArrayList<AbstractTrack> audioTracks = new ArrayList<>();

                    Iterator<JsonNode> musicTracks = rootNode.at("/album/musicTracks").elements();
                    JsonNode track;

                    while (musicTracks.hasNext()) {
                        track = musicTracks.next();
                        Iterator<JsonNode> artists = track.at("/artists").elements();
                        JsonNode artist;
                        String artistsString = "";
                        String taxonomyTrackId = track.at("/id").asText();
                        String trackTitle = track.at("/title").asText();
                        while (artists.hasNext()) {
                            artist = artists.next();
                            if (!artistsString.isEmpty()) {
                                artistsString += ", ";
                            }
                            artistsString += artist.at("/name").asText();
                        }

                        // The first character of the track id picks the language and is then
                        // stripped. For example, "a123" gives language "wamfr" and id "123", while
                        // "b123" keeps "wamen" and id "123". An empty id makes charAt throw, which
                        // aborts the whole playlist.
                        String language = "wamen";
                        /* Detecting the CBCLanguage through first caract */
                        if (taxonomyTrackId.charAt(0) == 'a') {
                            language = "wamfr";
                        }

                        CBCAudioTrack fpTrack = new CBCAudioTrack(taxonomyTrackId.substring(1), trackTitle, language, "0");
                        fpTrack.setPerformers(artistsString);
                        // The same joined artist string is stored as both performers and
                        // composers.
                        fpTrack.setComposers(artistsString);

                        audioTracks.add(fpTrack);
                    }

                    fpPlaylist.setTracks(audioTracks);
                    fpPlaylist.setIsExclusive(isExclusive);
                    // This key must match the one FirstPlayMetaReceiver reads.
                    broadcast.putExtra("firstplay_playlist", fpPlaylist);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                } else {
                    // The 500 response is closed without reading its body, which releases the
                    // connection; on the other path, reading the body with string() closes it.
                    responseOutput.close();
                }
            }
            catch (Exception e) {
                // Any failure, including a null response or a null body, is only logged, and no
                // broadcast is sent.
                LogUtils.LOGE(TAG, e.getMessage());
            }
        }
    }
}
