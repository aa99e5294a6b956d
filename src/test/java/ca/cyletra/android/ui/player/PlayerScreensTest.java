/*
 * Drives the player screens from the home screen of a Robolectric device, against the local
 * server: web radio, live radio, first-play album, video, and the now-playing marks. Views are
 * reached by id or by quoted text through Device. Waiting goes through until, which wraps
 * Device.waitFor and on timeout fails with the current track and a dump of the screen. Playback
 * state is read from the app's AudioService through CbcApplication, and artwork from the Fresco
 * controller of a DraweeView. Some tests drive the app directly by sending the local broadcasts
 * its services send.
 */
package ca.cyletra.android.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.receivers.FetchStreamUrlReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.services.ScheduleService;
import ca.cyletra.android.testing.Device;
import ca.cyletra.android.utils.NetworkUtils;

import com.facebook.drawee.view.DraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The player screens as a new user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Set in openHome before each test and used by every helper.
     */
    private Device d;

    @Before
    public void openHome() {
        // The server is started before the app is launched to its home screen, the starting point
        // of every test.
        LocalServer.startForTests();
        d = Device.get();
        d.launchHome();
    }

    @Test
    public void webRadioFromACardShowsTheTrackPausesFavouritesAndClosesWhilePlaying() {
        // The card's play button is found by its quoted label and tapped once it shows.
        tap("\"Écouter Rock québécois\"");
        waitText("trackTitle", "Béton armé");
        assertEquals("Les Foreurs", text("artistName"));
        // Title, artwork and duration arrive separately, so each is polled. The start time must
        // have moved off 00:00, which shows the seek bar is running.
        until(() -> text("topblockTitle").contains("Béton armé par Les Foreurs"), 2000);
        until(() -> artwork("coverArtImage").contains("album-10201"), 2000);
        until(() -> "04:02".equals(text("seekBarEndText")) && !"00:00".equals(text("seekBarStartText")), 4000);

        // play_pause's content description names the action a tap would take: Lecture while
        // paused, Pause while playing.
        d.tap(d.find("play_pause"));
        until(() -> !audio().isPlaying() && "Lecture".equals(description("play_pause")), 3000);
        d.tap(d.find("play_pause"));
        until(() -> audio().isPlaying() && "Pause".equals(description("play_pause")), 3000);

        // The favourite is checked in the database the app writes, under 102, this web radio's id.
        PlaylistDatabase favourites = new PlaylistDatabase(RuntimeEnvironment.getApplication());
        d.tap(d.find("favouriteRl"));
        assertEquals("Dans mes favoris", text("favouriteLabel"));
        assertTrue(favourites.isFavourite("102"));
        d.tap(d.find("favouriteRl"));
        assertEquals("Ajouter cette webradio à mes favoris", text("favouriteLabel"));
        assertFalse(favourites.isFavourite("102"));

        // Closing the player must keep playback running and leave no connectivity receiver
        // registered without its listener.
        d.tap(d.find("closeButton"));
        assertNull(d.find("playerContainer"));
        assertEquals(0, deadConnectionReceivers());
        d.advance(1000);
        assertTrue(audio().isPlaying());
        assertEquals("Béton armé", audio().getCurrentTrack().getTitle());
    }

    @Test
    public void webRadioSkipsCountDownThenLockForAnHour() {
        tap("\"Écouter Rock québécois\"");
        waitText("trackTitle", "Béton armé");
        assertTrue(d.find("next").isEnabled());
        assertNull(d.find("skipCounter"));
        // Each skip lowers the badge: the first tap shows 5 and the fifth shows 1. Each time,
        // playback resumes and next stays enabled.
        for (int left = 5; left > 0; left--) {
            final String badge = String.valueOf(left);
            d.tap(d.find("next"));
            until(() -> badge.equals(text("skipCounter")) && audio().isPlaying()
                    && d.find("next").isEnabled(), 8000);
        }
        // The sixth skip disables next and removes the badge while playback continues.
        d.tap(d.find("next"));
        until(() -> !d.find("next").isEnabled() && d.find("skipCounter") == null && audio().isPlaying(), 8000);

        // Moving the main looper's clock an hour ahead runs the unlock scheduled for then. pump
        // lets the views update before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        d.pump();
        assertTrue(d.find("next").isEnabled());
        assertNull(d.find("skipCounter"));
    }

    @Test
    public void webRadioIsSizedAgainWhenItComesBackFromTheMenu() {
        tap("\"Écouter Rock québécois\"");
        waitText("trackTitle", "Béton armé");
        // The cover's side as first laid out. Coming back from the menu must set the same height.
        int side = d.find("coverArt").getLayoutParams().height;
        d.tap(d.find("userButton"));
        d.back();
        waitText("trackTitle", "Béton armé");
        assertEquals(side, d.find("coverArt").getLayoutParams().height);
    }

    @Test
    public void liveRadioComesBackFromTheMenuAndTheAppCanBeLeft() {
        // The live stream starts from the hero page's play frame. While it plays, the button's
        // description reads Arrêt.
        d.tap(heroPage("ICI Musique").findViewById(R.id.playStateFrame));
        until(() -> audio().isPlaying() && "Arrêt".equals(description("play_pause")), 10000);
        d.tap(d.find("userButton"));
        d.back();
        // After the menu is closed, the player shows the live state again.
        until(() -> "Arrêt".equals(description("play_pause")), 3000);
        // Shutting down while live audio plays must complete without throwing.
        d.shutdown();
    }

    @Test
    public void liveRadioShowsTheProgrammeStopsChangesStationAndOpensThePlaylog() throws Exception {
        d.tap(heroPage("ICI Musique").findViewById(R.id.playStateFrame));
        // The app's static live radio manager. Its current programme is what the screen must show.
        final CbcLiveRadioManager live = CbcApplication.sLiveRadioManager;
        until(() -> audio().isPlaying() && live.getCurrentProgram() != null
                && live.getCurrentProgram().getProgramTitle().equals(text("trackTitle")), 10000);
        assertEquals("Montréal", text("regionName"));
        assertTrue(text("topblockTitle").startsWith("ICI MUSIQUE"));
        until(() -> artwork("coverArtImage").contains(live.getCurrentProgram().getProgramArtwork()), 2000);

        // When the programme ends, the schedule service fetches the next one (done here at once:
        // the server's schedule follows the wall clock) and broadcasts it.
        String programme = text("trackTitle");
        // A time one minute past the current programme's end, in seconds: now in seconds, plus the
        // TTL divided by 1000 like the clock, plus 60. For example, now 1000000 and a TTL of
        // 1800000 give 1000000 + 1800 + 60 = 1001860.
        long next = System.currentTimeMillis() / 1000 + live.getCurrentProgram().getProgramTtl() / 1000 + 60;
        // The schedule endpoint is asked for that time, and the JSON fields fill the next Program.
        // It is set on the manager before the update broadcast, so the screen reads the new
        // programme when it reacts.
        JsonNode following = new ObjectMapper().readTree(NetworkUtils.downloadString(RuntimeEnvironment.getApplication()
                .getString(R.string.url_base_schedule) + "?stationId=montreal&offset=0&timestamp=" + next));
        live.setCurrentProgram(new Program(following.get("Title").asText(), following.get("Summary").asText(),
                following.at("/ImageUrlSet/v2x3").asText(), following.get("Ttl").asInt(), "", "montreal"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(ScheduleService.SERVICE_SCHEDULE_UPDATE));
        until(() -> !programme.equals(text("trackTitle"))
                && live.getCurrentProgram().getProgramTitle().equals(text("trackTitle"))
                && artwork("coverArtImage").contains(live.getCurrentProgram().getProgramArtwork()), 3000);

        // Pausing turns the description to Lecture, and playing again brings back Arrêt.
        d.tap(d.find("play_pause"));
        until(() -> !audio().isPlaying() && "Lecture".equals(description("play_pause")), 3000);
        d.tap(d.find("play_pause"));
        until(() -> audio().isPlaying() && "Arrêt".equals(description("play_pause")), 5000);

        // Choosing the Québec region restarts playback, whose track id must become 1102.
        d.tap(d.find("regionSelector"));
        tap("\"Québec\"");
        until(() -> "Québec".equals(text("regionName")) && audio().isPlaying()
                && "1102".equals(audio().getCurrentTrack().getId()), 10000);

        // Drops earlier outside intents so that only the playlog link's intent is counted.
        d.newOutsideIntents();
        d.tap(d.find("playlogLink"));
        List<Intent> opened = d.newOutsideIntents();
        assertEquals(1, opened.size());
        assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playlog_link), opened.get(0).getDataString());
    }

    @Test
    public void firstPlayListsTheAlbumMarksThePlayingTrackAndWraps() {
        // A first-play page's play frame shows only once the album's metadata has come, so it is
        // waited for before the tap.
        View play = heroPage("Lumières boréales").findViewById(R.id.playStateFrame);
        until(play::isShown, 5000);
        d.tap(play);
        // The first play marks Aurore in the album list.
        until(() -> audio().isPlaying() && "Aurore".equals(playingRow()), 10000);
        assertEquals("Élise Gagnon", text("fpAlbumArtist"));
        assertEquals(6, ((RecyclerView) d.find("firstplayListView")).getAdapter().getItemCount());

        // Next marks Le fleuve en hiver and prev returns to Aurore. Prev again wraps to Retour au
        // port, and next from there wraps back to Aurore.
        d.tap(d.find("next"));
        until(() -> audio().isPlaying() && "Le fleuve en hiver".equals(playingRow()), 10000);
        d.tap(d.find("prev"));
        until(() -> audio().isPlaying() && "Aurore".equals(playingRow()), 10000);
        d.tap(d.find("prev"));
        until(() -> audio().isPlaying() && "Retour au port".equals(playingRow()), 10000);
        d.tap(d.find("next"));
        until(() -> audio().isPlaying() && "Aurore".equals(playingRow()), 10000);

        // Tapping a track's row plays that track.
        d.tap(row("Lumières boréales"));
        until(() -> audio().isPlaying() && "Lumières boréales".equals(playingRow()), 10000);
    }

    @Test
    public void firstPlayOpensFromALineupCardAndFromTheFavourites() {
        // The first card of the Premières écoutes row plays the same album from its ivPlayState.
        View card = card("Premières écoutes");
        d.tap(card.findViewById(R.id.ivPlayState));
        until(() -> audio().isPlaying() && "Aurore".equals(playingRow()), 10000);
        d.tap(d.find("closeButton"));

        // Hearting the card stores id 2001. The menu's favourite row then reopens the same album.
        d.tap(card("Premières écoutes").findViewById(R.id.tvFavourite));
        assertTrue(new PlaylistDatabase(RuntimeEnvironment.getApplication()).isFavourite("2001"));
        d.tap(d.find("userButton"));
        tap("textViewFavPlaylist");
        until(() -> audio().isPlaying() && "Aurore".equals(playingRow()), 10000);
    }

    @Test
    public void videoPlaysTheItemsVideoAndItsBackupAfterAnError() {
        // The video's id appears as text once the player loads, so it is found in its quoted form.
        tap("\"Écouter En studio : Marie-Lune Tremblay\"");
        until(() -> d.find("\"Vb6kR1sNq4x\"") != null, 5000);
        d.back();
        assertNull(d.find("\"Vb6kR1sNq4x\""));

        // Clears older toasts so only the error toast from this play is matched.
        d.newToasts();
        d.tap(heroPage("Le Festival d'été en direct").findViewById(R.id.playStateFrame));
        // The first video fails, the error toast announces the backup, and the backup video then
        // shows.
        until(() -> d.find("\"Nd4xQ2wTz7u\"") != null, 5000);
        until(() -> d.newToasts().contains("Error playing the video trying backup video in 3 seconds ..."), 5000);
        until(() -> d.find("\"Mf8sJ3kRy5v\"") != null, 5000);
    }

    @Test
    public void leavingTheAppBeforeTheBackupVideo() {
        // Leaves the app once the error toast shows, then runs the clock past the backup's delay,
        // which must not fail.
        d.tap(heroPage("Le Festival d'été en direct").findViewById(R.id.playStateFrame));
        until(() -> d.newToasts().contains("Error playing the video trying backup video in 3 seconds ..."), 5000);
        d.shutdown();
        d.advance(4000);
    }

    @Test
    public void theEqualizerReopensWhatPlaysAndTheNowPlayingMarksShow() {
        // A hearted web radio left playing in the background must mark the lineup card, the hero
        // page and the menu row with the same content description.
        d.tap(heroPage("Succès d'ici").findViewById(R.id.playStateFrame));
        waitText("trackTitle", "Premier matin (extrait)");
        d.tap(d.find("favouriteRl"));
        d.tap(d.find("closeButton"));
        String playing = "Succès d'ici, en cours de lecture";
        until(() -> playing.contentEquals(card("Nos webradios").findViewById(R.id.ivPlayState).getContentDescription()), 5000);
        // Called only to swipe the pager to that page; the page itself is read again below through
        // currentPage.
        heroPage("Succès d'ici");
        ViewPager hero = (ViewPager) d.find("viewPager");
        until(() -> playing.contentEquals(currentPage(hero).findViewById(R.id.ivPlayState).getContentDescription()), 5000);
        d.tap(d.find("userButton"));
        until(() -> d.find("textViewFavPlaylist") != null, 3000);
        View mark = ((View) d.find("textViewFavPlaylist").getParent()).findViewById(R.id.equalizer);
        assertTrue(mark.isShown());
        assertEquals(playing, mark.getContentDescription().toString());
        d.tap(d.find("closeButton"));

        // Track and position are taken before tapping the equalizer mark. It must reopen the
        // player on the same track without restarting it, so the position can only have grown.
        String track = audio().getCurrentTrack().getId();
        long position = audio().getMediaCurrentPosition();
        d.tap(d.find("equalizer"));
        until(() -> d.find("playerContainer") != null && audio().getCurrentTrack().getTitle().equals(text("trackTitle")), 3000);
        assertEquals(track, audio().getCurrentTrack().getId());
        assertTrue(audio().getMediaCurrentPosition() >= position);
    }

    @Test
    public void aPlaybackErrorShowsTheErrorMessageAndArtwork() {
        tap("\"Écouter Rock québécois\"");
        waitText("trackTitle", "Béton armé");
        until(() -> audio().isPlaying(), 5000);
        // the stream-URL service answers with a stream that cannot be loaded
        String stream = RuntimeEnvironment.getApplication().getString(R.string.url_base_image).replace("/images", "/streams/none.wav");
        // Sent as the stream-URL answer for the current track's id, so the app takes it as the
        // stream to play.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(FetchStreamUrlReceiver.ACTION_RECEIVER).putExtra(FetchStreamUrlReceiver.EXTRA_STREAM_URL, stream)
                        .putExtra(FetchStreamUrlReceiver.EXTRA_TRACK_ID, audio().getCurrentTrack().getId()));
        // The expected title has two spaces between its parts. The error artwork's Fresco request
        // holds res:/ followed by the drawable's id.
        until(() -> text("topblockTitle").startsWith("ERREUR DE CHARGEMENT  ROCK QUÉBÉCOIS")
                && artwork("coverArtImage").contains("res:/" + R.drawable.asset_player_error_art), 20000);
    }

    /** The title of the first-play row marked as playing (the list scrolled to each row), or null. */
    private String playingRow() {
        // Each row is scrolled to and pumped so that its view holder is bound. The marked row is
        // the one whose background is a ColorDrawable of white_overlay_05.
        RecyclerView list = (RecyclerView) d.find("firstplayListView");
        int marked = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.white_overlay_05);
        // Starts at position 1. A missing list yields null, so polling through until keeps waiting
        // instead of throwing.
        for (int position = 1; list != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            d.pump();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == marked) {
                return ((TextView) row.findViewById(R.id.fpTrackTitle)).getText().toString();
            }
        }
        return null;
    }

    /** The first-play row of that track, scrolled to. */
    private View row(String title) {
        RecyclerView list = (RecyclerView) d.find("firstplayListView");
        // Same scan as playingRow from position 1, matching the title instead of the mark.
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            d.pump();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.fpTrackTitle)).getText())) {
                return row;
            }
        }
        // When no row has that title, fails with the screen dump.
        throw new AssertionError(d.screen());
    }

    /** The first card of the home-screen row of that title. */
    private View card(String rowTitle) {
        // Waits for the row's title, then for the row's RecyclerView to have laid out at least one
        // card.
        until(() -> d.find("\"" + rowTitle + "\"") != null, 10000);
        ViewGroup row = (ViewGroup) d.find("\"" + rowTitle + "\"").getParent();
        RecyclerView cards = (RecyclerView) row.findViewById(R.id.recyclerView);
        until(() -> cards.getChildCount() > 0, 5000);
        return cards.getChildAt(0);
    }

    /** The hero page of that title, swiped to. */
    private View heroPage(String title) {
        until(() -> d.find("viewPager") != null, 10000);
        ViewPager pager = (ViewPager) d.find("viewPager");
        // At most 8 swipes. Each try waits up to 1.5 s for the current page to contain the title
        // anywhere in its view tree.
        for (int swipes = 0; swipes < 8; swipes++) {
            // a first-play page shows its album once the metadata has come
            if (d.waitFor(() -> currentPage(pager) != null && shows(currentPage(pager), title), 1500)) {
                return currentPage(pager);
            }
            d.swipe(pager, true);
            // the page settles as it would be drawn
            for (int frame = 0; frame < 20; frame++) {
                // Twenty steps of computeScroll at 50 ms each run one second of the pager's settle
                // animation, so getCurrentItem and the page on screen agree.
                pager.computeScroll();
                d.advance(50);
            }
        }
        throw new AssertionError(d.screen());
    }

    /**
     * getView is null until the fragment has its view, which heroPage treats as not yet showing
     * the title.
     */
    private static View currentPage(ViewPager pager) {
        // the adapter gives back the page it holds for that position
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view once it shows. */
    private void tap(String name) {
        until(() -> d.find(name) != null, 10000);
        d.tap(d.find(name));
    }

    /** The app's connectivity receivers left registered without a listener (unregistered in name only). */
    private static int deadConnectionReceivers() {
        int count = 0;
        // Counts registered receivers that filter on CONNECTIVITY_ACTION and whose listener field,
        // read by reflection, is null.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    && ReflectionHelpers.getField(w.getBroadcastReceiver(), "listener") == null) {
                count++;
            }
        }
        return count;
    }

    private AudioService audio() {
        return CbcApplication.getAudioService();
    }

    /** What the image view was last asked to show (its Fresco controller's request), or "". */
    private String artwork(String id) {
        DraweeView<?> v = (DraweeView<?>) d.find(id);
        // The controller's toString carries its image request, so tests match part of a URL
        // against it. With no view or no controller the result is empty and matches no non-empty
        // fragment.
        return v == null || v.getController() == null ? "" : v.getController().toString();
    }

    private String text(String id) {
        View v = d.find(id);
        // Non-breaking spaces become plain ones so that texts compare equal to the literals in the
        // tests.
        return v == null ? null : ((TextView) v).getText().toString().replace('\u00a0', ' ');
    }

    private String description(String id) {
        View v = d.find(id);
        // Null when the view or its description is missing, so the equals checks in until stay
        // false instead of throwing.
        return v == null || v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    private void waitText(String id, String value) {
        // Polls for up to 10 s.
        until(() -> value.equals(text(id)), 10000);
    }

    /** Waits for the condition; when it does not come, fails with what the screen shows. */
    private void until(BooleanSupplier condition, long maxMs) {
        // On timeout the failure names the current track and whether it plays, or null when there
        // is no service or no track, followed by the screen dump.
        if (!d.waitFor(condition, maxMs)) {
            AudioService audio = audio();
            throw new AssertionError("audio " + (audio == null || audio.getCurrentTrack() == null ? null
                    : audio.getCurrentTrack().getTitle() + " playing " + audio.isPlaying()) + "\n" + d.screen());
        }
    }
}
