/*
 * Robolectric tests that drive the app's playback end to end through the Device helper and the
 * local server. Each test starts from a launched home screen that has had four seconds of device
 * time. It then taps a radio or a hero page and advances the device clock until AudioService
 * reports its player READY and playing the expected track. The helpers read state from three
 * places: the AudioService instance Device keeps, the static playlist manager on CbcApplication,
 * and the newest posted notification, whose action titles and enabled state are flattened into a
 * string. Server settings such as "streams.down" or "medianet.down" switch failures on for a
 * single test.
 */
package ca.cyletra.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.contract.PlaylistContract;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.testing.Device;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Playback as the app joins it: the home screen starts a radio through CbcPlaylistManager, each
 * track's stream URL is looked up on the local server, AudioService plays it on the player
 * stand-in, shows the notification and logs the plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Must match the app's retry toast word for word, because retries() counts only exact matches.
     */
    private static final String RETRY = "Problème de lecture, nouvel essai…";

    private Device d;

    @Before
    public void setUp() {
        // Settings are reset before launch so that a failure switch left on by an earlier test
        // cannot change what this launch fetches.
        LocalServer.startForTests();
        LocalServer.resetSettings();
        d = Device.get();
        d.launch();
        d.advance(4000);
    }

    /**
     * Null while Device holds no running AudioService (never started, or destroyed), so callers
     * that dereference it assume playback was started first.
     */
    private AudioService service() {
        return d.service(AudioService.class);
    }

    private CbcPlaylistManager manager() {
        return CbcApplication.sPlaylistManager;
    }

    private AbstractTrack track() {
        return manager().getCurrentPlaylist().getCurrentTrack();
    }

    /**
     * Null when nothing is posted; otherwise the last entry, because Device lists notifications
     * newest last. text() and buttons() dereference the result, so call them only after a
     * notification exists.
     */
    private Notification notification() {
        List<Notification> all = d.notifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private String text() {
        // String.valueOf turns a missing text into the string "null", so a comparison fails
        // instead of throwing.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The notification's buttons, "(off)" when disabled. */
    private String buttons() {
        StringBuilder out = new StringBuilder();
        for (Notification.Action a : notification().actions) {
            // A null actionIntent marks a disabled button; for example, a disabled previous, then
            // pause and next gives "previous(off) pause next" once the trailing space is trimmed.
            out.append(a.title).append(a.actionIntent == null ? "(off) " : " ");
        }
        return out.toString().trim();
    }

    /** The notification comes to show these buttons (it is posted once its artwork is loaded). */
    private void assertButtons(String expected) {
        // The wait's result is ignored on purpose, so that on timeout assertEquals reports the
        // buttons actually shown.
        d.waitFor(() -> expected.equals(buttons()), 3000);
        assertEquals(expected, buttons());
    }

    /**
     * A track other than `not` plays (READY, playWhenReady) and the notification shows it: the
     * playlist moves to a track before its stream plays, the notification when it starts.
     */
    private boolean playingOther(String not) {
        // Passing null as `not` accepts any track, because getId().equals(null) is false. For live
        // playlists the notification text is not compared; otherwise the text must be the track's
        // own message, so a notification still showing the previous track does not pass.
        AbstractTrack t = track();
        return service() != null && service().isPlaying() && service().playerState() == ExoPlayer.STATE_READY
                && t != null && !t.getId().equals(not) && notification() != null
                && (manager().getCurrentPlaylist().hasLivePlayableItems() || t.buildNotificationMessage().equals(text()));
    }

    private void waitPlaying(String trackId, long maxMs) {
        // With maxMs 0, waitFor pumps once and checks the condition once without advancing the
        // clock, which asserts that the track is playing right now.
        assertTrue("playing " + trackId, d.waitFor(() -> playingOther(null) && trackId.equals(track().getId()), maxMs));
    }

    private void waitStopped() {
        assertTrue(d.waitFor(() -> !service().isPlaying(), 3000));
    }

    /** Taps the play button of the hero page that shows that text (a catalogue card may show it too). */
    private void tapHero(String text) {
        // Only the pager's current child pages are searched, so the wanted page must already be
        // attached; one test first calls setCurrentItem(3) and advances a second for this reason.
        ViewGroup pager = (ViewGroup) d.find("viewPager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (shows(page, text)) {
                d.tap(page.findViewById(R.id.playStateFrame));
                return;
            }
        }
        fail("no hero page shows " + text);
    }

    private static boolean shows(View v, String text) {
        // contentEquals compares character content, so a styled CharSequence still matches plain
        // text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int retries() {
        // newToasts returns only toasts shown since its previous call, so each call counts only
        // the retries that are new since then.
        return Collections.frequency(d.newToasts(), RETRY);
    }

    @Test
    public void webRadioPlaysItsTracksOneAfterTheOtherAndLogsThem() {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101", 10000);
        // The short first track ends: the next one's stream is looked up and played, and so on.
        waitPlaying("19901", 10000);
        assertEquals("http://localhost:18080/streams/19901.wav", track().getCurrentStreamUrl());
        waitPlaying("10102", 10000);
        // Five seconds into a track its play reaches the server's log.
        assertTrue(d.waitFor(() -> LocalServer.playbackLog().stream().anyMatch(
                e -> e.contains("\"trackId\":10102") && e.contains("\"webRadioId\":101")), 10000));
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsActOnPlayback() throws Exception {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101", 10000);
        assertEquals("Succès d'ici", String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Premier matin (extrait) - Les Hirondelles", text());
        assertButtons("previous(off) pause next");

        // Pause holds the position, play goes on from it.
        assertTrue(d.pressAction("pause"));
        waitStopped();
        // The position is read while stopped; two seconds later it must not have moved, and after
        // play it must resume within one second of that point.
        long at = service().getMediaCurrentPosition();
        d.advance(2000);
        assertEquals(at, service().getMediaCurrentPosition());
        assertButtons("previous(off) play next");
        assertTrue(d.pressAction("play"));
        waitPlaying("10101", 3000);
        long resumed = service().getMediaCurrentPosition();
        assertTrue(resumed + " after " + at, resumed >= at && resumed < at + 1000);
        assertButtons("previous(off) pause next");

        // One press, one skip.
        assertTrue(d.pressAction("next"));
        waitPlaying("19901", 5000);
        // The count is exactly 1, so a single press must not be counted twice, whether by the
        // broadcast or by the track change.
        assertEquals(1, manager().getCurrentSkipCount());
    }

    @Test
    public void firstPlayGoesBackAndMediaButtonsActOnPlayback() {
        ((ViewPager) d.find("viewPager")).setCurrentItem(3);
        d.advance(1000);
        tapHero("Lumières boréales");
        waitPlaying("20011", 10000);
        assertButtons("previous pause next");
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitPlaying("20012", 5000);
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitPlaying("20011", 5000);
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitStopped();
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitPlaying("20011", 3000);
    }

    @Test
    public void skipsUpToTheLimitThenLocked() throws Exception {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101", 10000);
        // Each pass waits for a track other than the one playing before the press, so a press that
        // did nothing times out.
        for (int skip = 1; skip <= 6; skip++) {
            String before = track().getId();
            assertTrue(d.pressAction("next"));
            assertTrue("skip " + skip, d.waitFor(() -> playingOther(before), 10000));
            assertEquals(skip, manager().getCurrentSkipCount());
        }
        // The seventh is refused.
        String last = track().getId();
        assertFalse(manager().isAllowedToSkip());
        // The press still returns true because the action exists; the refusal shows as an
        // unchanged track and counts of 6 used and 0 left.
        assertTrue(d.pressAction("next"));
        d.advance(1000);
        assertEquals(last, track().getId());
        assertEquals(6, manager().getCurrentSkipCount());
        assertEquals(0, manager().getSkipCountLeft());
    }

    @Test
    public void liveStreamPlaysWithoutEndUntilStopped() {
        tapHero("ICI Musique");
        waitPlaying("1101", 10000);
        assertEquals("http://localhost:18080/streams/1101.m3u8", track().getCurrentStreamUrl());
        assertTrue(text(), text().startsWith("Montréal - "));
        assertButtons("previous(off) pause next(off)");
        d.advance(15000);
        waitPlaying("1101", 0);
        // At least 15000 ms after fifteen seconds of device time shows that the live stream has
        // not ended or restarted.
        assertTrue(service().getMediaCurrentPosition() >= 15000);
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
        waitStopped();
        assertEquals(ExoPlayer.STATE_IDLE, service().playerState());
        assertButtons("previous(off) play next(off)");
    }

    @Test
    public void streamErrorIsRetriedThreeTimesThenShown() {
        LocalServer.setSetting("streams.down", "true");
        // This call discards the toasts from setUp, so the first count below starts at zero.
        d.newToasts();
        d.tap(d.find("\"Écouter Succès d'ici\""));
        assertTrue(d.waitFor(() -> ((TextView) d.top().findViewById(R.id.topblockTitle)).getText().toString()
                .startsWith("ERREUR DE CHARGEMENT"), 10000));
        assertEquals(3, retries());
        assertFalse(service().isPlaying());
        // Later errors are retried as well.
        d.tap(d.find("\"Écouter Rock québécois\""));
        d.advance(5000);
        // The count covers only toasts shown since the previous call, so 3 here means the second
        // radio got its own three retries, not six in total.
        assertEquals(3, retries());
        assertFalse(service().isPlaying());
    }

    @Test
    public void secondRadioTakesOverTheObserverAndLocksAndTheServiceLeavesNothingBehind() {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101", 10000);
        // The lock taken for the first radio is captured now, so that onTaskRemoved can be checked
        // to release that same lock.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        d.tap(d.find("\"Écouter Rock québécois\""));
        waitPlaying("10201", 10000);
        // Only the second radio's playlist is watched (a change to the first one's moved it on).
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        assertTrue(resolver.getContentObservers(PlaylistContract.Playlist.buildPlaylistUri("101")).isEmpty());
        assertEquals(1, resolver.getContentObservers(PlaylistContract.Playlist.buildPlaylistUri("102")).size());
        // The one wake lock taken is released when the task is removed.
        service().onTaskRemoved(null);
        assertFalse(firstLock.isHeld());
        // Destroyed, the service is no longer called by the system.
        d.shutdown();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matching on the class name prefix also catches AudioService's inner and anonymous
            // receiver classes, such as AudioService$1.
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(AudioService.class.getName()));
        }
        assertTrue(resolver.getContentObservers(PlaylistContract.Playlist.buildPlaylistUri("102")).isEmpty());
    }

    @Test
    public void failedLookupLetsTheNextRequestThrough() {
        LocalServer.setSetting("medianet.down", "true");
        d.tap(d.find("\"Écouter Succès d'ici\""));
        // The lookup failure must leave the manager in ERROR; the following tap checks that this
        // state does not block the next request.
        assertTrue(d.waitFor(() -> manager().getState() == CbcPlaylistManager.STATE.ERROR, 5000));
        LocalServer.setSetting("medianet.down", "false");
        tapHero("ICI Musique");
        waitPlaying("1101", 10000);
    }

    @Test
    public void focusLossHeadsetAndNetworkInterruptPlayback() throws Exception {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101", 10000);
        // A transient loss must stop playback, and the later gain must resume the same track
        // within three seconds.
        d.audioFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitStopped();
        d.audioFocus(AudioManager.AUDIOFOCUS_GAIN);
        waitPlaying("10101", 3000);
        d.broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitStopped();
        assertButtons("previous(off) play next");
        assertTrue(d.pressAction("play"));
        waitPlaying("10101", 3000);
        // Offline, no button of the notification works; back online, they do.
        d.setNetwork(false);
        // setNetwork(false) clears the active network and sends CONNECTIVITY_ACTION, so the
        // service must have handled the broadcast by the time pump returns.
        assertTrue(service().isNetworkDisconnected());
        assertButtons("previous(off) play(off) next(off)");
        // Two seconds pass offline before the connection returns; playback must still be running
        // afterwards, with the buttons enabled again.
        d.advance(2000);
        d.setNetwork(true);
        assertFalse(service().isNetworkDisconnected());
        assertButtons("previous(off) pause next");
        assertTrue(service().isPlaying());
    }
}
