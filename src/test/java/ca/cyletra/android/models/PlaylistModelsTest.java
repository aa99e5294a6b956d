/*
 * Builds playlists with PlaylistBuilder for id 42 and title Top 10 and checks which class each
 * PLAYLIST_TYPE yields, with its analytics id and live flag. It walks a track list forward and
 * back past both ends, drives a live playlist through region changes, round-trips a playlist
 * through Java serialization, and checks the genre, colour and image-URL helpers the lineup cards
 * use. The tracks helper makes CBCAudioTrack objects with app code wamfr, duration 215000 and
 * performers "Band " plus the id.
 */
package ca.cyletra.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ca.cyletra.android.models.AbstractPlaylist.PLAYLIST_TYPE;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.models.video.VideoLivePlaylist;
import ca.cyletra.android.models.video.VideoPlaylist;
import ca.cyletra.android.utils.ColorUtils;
import ca.cyletra.android.utils.GenreHelper;
import ca.cyletra.android.utils.Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playlists as PlaylistBuilder makes them, their tracks, and the lineup helpers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AbstractPlaylist build(PLAYLIST_TYPE type) {
        // Every playlist here shares id 42 and title Top 10, so only the type differs.
        return new PlaylistBuilder("42", "Top 10", type, context).build();
    }

    private static ArrayList<AbstractTrack> tracks(String... ids) {
        ArrayList<AbstractTrack> tracks = new ArrayList<>();
        for (String id : ids) {
            CBCAudioTrack track = new CBCAudioTrack(id, "Song " + id, "wamfr", "215000");
            track.setPerformers("Band " + id);
            tracks.add(track);
        }
        return tracks;
    }

    @Test
    public void builderMakesEachPlaylistType() {
        assertTrue(build(PLAYLIST_TYPE.AUDIO_FIRST_PLAY) instanceof AudioFirstPlayPlaylist);
        AbstractPlaylist webRadio = build(PLAYLIST_TYPE.AUDIO);
        assertEquals(AudioOnDemandPlaylist.class, webRadio.getClass());
        // A pipe-joined analytics id: for AUDIO the second field is webradio and the title is
        // third.
        assertEquals("music|webradio|Top 10|-1|raw-audio|audio|on-demand", webRadio.getAnalyticsInfo().id);
        assertTrue(build(PLAYLIST_TYPE.LIVE_AUDIO) instanceof AudioLivePlaylist);
        assertTrue(build(PLAYLIST_TYPE.VIDEO) instanceof VideoPlaylist);
        assertTrue(build(PLAYLIST_TYPE.LIVE_VIDEO) instanceof VideoLivePlaylist);
        // YOUTUBE_VIDEO is the one type checked here for which the builder gives null.
        assertNull(build(PLAYLIST_TYPE.YOUTUBE_VIDEO));
        // The three non-live types keep id and type and report no live items; the two live types
        // are checked after the loop.
        for (PLAYLIST_TYPE type : Arrays.asList(PLAYLIST_TYPE.AUDIO_FIRST_PLAY, PLAYLIST_TYPE.AUDIO, PLAYLIST_TYPE.VIDEO)) {
            AbstractPlaylist p = build(type);
            assertEquals("42", p.getId());
            assertEquals(type, p.getType());
            assertFalse(p.hasLivePlayableItems());
        }
        assertTrue(build(PLAYLIST_TYPE.LIVE_AUDIO).hasLivePlayableItems());
        assertTrue(build(PLAYLIST_TYPE.LIVE_VIDEO).hasLivePlayableItems());
        // same id, another type: another playlist
        assertNotEquals(build(PLAYLIST_TYPE.AUDIO), build(PLAYLIST_TYPE.AUDIO_FIRST_PLAY));
    }

    @Test
    public void navigationGoesThroughTheTracksAndStopsPastTheEnd() {
        AbstractPlaylist p = build(PLAYLIST_TYPE.AUDIO_FIRST_PLAY);
        ArrayList<AbstractTrack> tracks = tracks("1", "2", "3");
        p.setTracks(tracks);
        // The first getNextTrack returns the first track and makes it current.
        assertSame(tracks.get(0), p.getNextTrack());
        assertTrue(p.isFirstTrack(p.getCurrentTrack()));
        assertSame(tracks.get(1), p.getNextTrack());
        assertSame(tracks.get(2), p.getNextTrack());
        assertTrue(p.isCurrentTrackLast());
        // end: past the last track there is none, also asked twice, and previous comes back to the last
        assertNull(p.getNextTrack());
        assertNull(p.getNextTrack());
        assertNull(p.getCurrentTrack());
        assertSame(tracks.get(2), p.getPreviousTrack());
        assertSame(tracks.get(1), p.getPreviousTrack());
        assertSame(tracks.get(0), p.getPreviousTrack());
        // before the first there is none, and the current track stays
        assertNull(p.getPreviousTrack());
        assertSame(tracks.get(0), p.getCurrentTrack());
        // a track is found by id, wherever it is
        assertSame(tracks.get(2), p.getTrack(new CBCAudioTrack("3", "", "wamfr", "0")));
        assertNull(p.getTrack(new CBCAudioTrack("9", "", "wamfr", "0")));
        // wrap-around: a single track comes again and again
        p.setTracks(tracks("7"));
        assertEquals("7", p.getNextTrack().getId());
        assertEquals("7", p.getNextTrack().getId());
        assertEquals("7", p.getNextTrack().getId());
    }

    @Test
    public void liveRadioPlaysTheStreamOfItsRegion() {
        AudioLivePlaylist live = (AudioLivePlaylist) build(PLAYLIST_TYPE.LIVE_AUDIO);
        // Before a region is set a live playlist has no track.
        assertNull(live.getNextTrack());
        live.setCurrentRegion(new Region("mtl", "Montréal", "1001", "wamlive"));
        // The stream track takes the region's third and fourth arguments as its id and app code.
        AbstractTrack stream = live.getNextTrack();
        assertEquals("1001", stream.getId());
        assertEquals("wamlive", stream.getAppCode());
        assertEquals(AbstractTrack.TRACK_TYPE.AUDIO, stream.getType());
        assertEquals("-1", stream.getDuration());
        // A stream URL is set so the next checks can tell whether this same track object is kept.
        stream.setCurrentStreamUrl("http://localhost:18080/streams/1001.m3u8");
        // the same station keeps its track and its stream; another station gets its own
        live.setCurrentRegion(new Region("mtl", "Montréal", "1001", "wamlive"));
        assertSame(stream, live.getNextTrack());
        // The cast info uses the current track's stream URL.
        assertEquals("http://localhost:18080/streams/1001.m3u8", live.getCastMediaInfo().getUrl());
        live.setCurrentRegion(new Region("qc", "Québec", "1002", "wamlive"));
        assertEquals("1002", live.getNextTrack().getId());
        // Asking again without a region change gives the current track back.
        assertSame(live.getCurrentTrack(), live.getNextTrack());
        // The new station's track has no stream URL set, so the cast URL is empty.
        assertEquals("", live.getCastMediaInfo().getUrl());
    }

    @Test
    public void playlistSurvivesSerializationWithItsTracks() throws Exception {
        AudioFirstPlayPlaylist p = (AudioFirstPlayPlaylist) build(PLAYLIST_TYPE.AUDIO_FIRST_PLAY);
        p.setAlbumName("Album");
        p.setTracks(tracks("1", "2"));
        // Two nexts make track 2 current, the last, so the copy must be at the end too.
        p.getNextTrack();
        p.getNextTrack();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written to memory and read back into a new object.
        new ObjectOutputStream(bytes).writeObject(p);
        AudioFirstPlayPlaylist copy = (AudioFirstPlayPlaylist) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(p, copy);
        assertEquals("Album", copy.getAlbumName());
        assertEquals(p.getTracks(), copy.getTracks());
        assertEquals("Band 2", ((CBCAudioTrack) copy.getCurrentTrack()).getPerformers());
        // For AUDIO_FIRST_PLAY the second field is firstplay instead of webradio.
        assertEquals("music|firstplay|Top 10|-1|raw-audio|audio|on-demand", copy.getAnalyticsInfo().id);
        assertEquals("Top 10", copy.getAnalyticsInfo().name);
        // navigation goes on where it was
        assertTrue(copy.isCurrentTrackLast());
        // Previous from track 2 gives track 1, showing the position survived.
        assertEquals("1", copy.getPreviousTrack().getId());
    }

    @Test
    public void lineupCardGenreColourAndImage() throws Exception {
        ArrayList<Genre> row = new ArrayList<>(Arrays.asList(new Genre("jazz", "Jazz")));
        // Genres parsed from a JSON array keep the array's order.
        ArrayList<Genre> item = GenreHelper.getGenres("[{\"id\":\"rock\",\"name\":\"Rock\"},{\"id\":\"jazz\",\"name\":\"Jazz\"}]");
        assertEquals("Rock", item.get(0).getName());
        // The contextual genre is the item's genre that also appears among the row's genres: jazz,
        // not rock, which comes first.
        assertEquals("Jazz", GenreHelper.getContextualGenre(item, row).getName());
        // With no row genres there is no contextual genre.
        assertNull(GenreHelper.getContextualGenre(item, new ArrayList<Genre>()));
        // The JSON literal null gives null, not an empty list.
        assertNull(GenreHelper.getGenres("null"));

        // Jazz has a fixed ARGB colour; an unknown id falls back to the colour of "default", which
        // is not zero.
        assertEquals(0xFF1F78B4, ColorUtils.getGenreColor(context, "jazz", false));
        int fallback = ColorUtils.getGenreColor(context, "default", false);
        assertEquals(fallback, ColorUtils.getGenreColor(context, "unknown", false));
        assertNotEquals(0, fallback);

        // The width parameter moves to the end with the new value while the others keep their
        // order: width=300&x=1 becomes x=1&width=640.
        assertEquals("http://localhost:18080/images/16x9/a.png?x=1&width=640",
                Helper.getScaledImage("http://localhost:18080/images/16x9/a.png?width=300&x=1", 640));
        // An empty URL gives null.
        assertNull(Helper.getScaledImage("", 640));
    }
}
