package ca.cyletra.android.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import ca.cyletra.android.analytics.PluginDelegate;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.testing.Device;

import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Casting to the Cast stand-in's one receiver, the cast button, and the heartbeat adapter, as the
 * app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CastAndAnalyticsTest {

    private Device d;

    @Before
    public void setUp() {
        LocalServer.startForTests();
        LocalServer.resetSettings();
        d = Device.get();
        d.launch();
        d.advance(4000);
    }

    private AudioService service() {
        return d.service(AudioService.class);
    }

    private AbstractTrack track() {
        return CbcApplication.sPlaylistManager.getCurrentPlaylist().getCurrentTrack();
    }

    private void waitPlaying(String trackId) {
        assertTrue("playing " + trackId, d.waitFor(() -> service() != null && service().isPlaying()
                && service().playerState() == ExoPlayer.STATE_READY
                && track() != null && trackId.equals(track().getId()), 10000));
    }

    @Test
    public void castingMovesPlaybackToTheDeviceAndBackAtTheSamePosition() {
        d.tap(d.find("\"Écouter Rock québécois\""));
        waitPlaying("10201");
        d.advance(2000);
        long localAt = service().getMediaCurrentPosition();

        // A tap on the cast button starts a session: the device plays the track from there on,
        // the local player pauses.
        d.tap(d.find("media_route_button"));
        RemoteMediaClient remote = CastContext.getSharedInstance(d.top()).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient();
        assertEquals(track().getCurrentStreamUrl(), remote.getMediaInfo().getContentId());
        assertEquals(localAt, remote.getApproximateStreamPosition(), 200);
        d.advance(3000);
        assertTrue(remote.isPlaying());
        assertTrue(service().isCasting());
        assertTrue(service().isPlaying());
        assertEquals(localAt + 3000, service().getMediaCurrentPosition(), 1100);

        // A second tap ends it: the local player takes over, paused, and plays on from where the
        // device was.
        long castAt = remote.getApproximateStreamPosition();
        d.tap(d.find("media_route_button"));
        assertFalse(service().isCasting());
        assertFalse(service().isPlaying());
        assertEquals(localAt, service().getMediaCurrentPosition(), 100);
        d.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service().isPlaying());
        assertFalse(remote.isPlaying());
        assertEquals(castAt, service().getMediaCurrentPosition(), 1100);
        assertEquals("10201", track().getId());
    }

    @Test
    public void castButtonFollowsTheCastStateAndStaysUnderTheMenu() throws Exception {
        // A receiver on the network: the button shows on the home screen, and stays while casting.
        assertNotNull(d.find("media_route_button"));
        d.tap(d.find("media_route_button"));
        assertNotNull(d.find("media_route_button"));
        // No receiver left: the session ends and the button goes; it comes back with the receiver.
        d.setCastDeviceAvailable(false);
        assertNull(CastContext.getSharedInstance(d.top()).getSessionManager().getCurrentCastSession());
        assertNull(d.find("media_route_button"));
        d.setCastDeviceAvailable(true);
        assertNotNull(d.find("media_route_button"));

        // The menu hides it, also when the cast state changes under the menu (the receiver ends
        // the session); closing the menu brings it back.
        d.tap(d.find("media_route_button"));
        d.tap(d.find("userButton"));
        assertNull(d.find("media_route_button"));
        CastContext.getSharedInstance(d.top()).getSessionManager().endCurrentSession(true);
        d.pump();
        assertNull(d.find("media_route_button"));
        d.tap(d.find("closeButton"));
        assertNotNull(d.find("media_route_button"));
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheCastState() throws Exception {
        // the update onboarding, then the main screen, go with the back key
        for (int i = 0; i < 3 && d.top() != null; i++) {
            d.back();
        }
        d.launch();
        d.advance(4000);
        ShadowLog.clear();
        d.setCastDeviceAvailable(false);
        assertEquals(1, ShadowLog.getLogsForTag("CastStateListenerImpl").size());
    }

    @Test
    public void heartbeatAdapterGivesTheCurrentTrack() {
        d.tap(d.find("\"Écouter Succès d'ici\""));
        waitPlaying("10101");
        d.advance(2000);
        // What the heartbeat's player plugin reads, through its delegate.
        PluginDelegate heartbeat = new PluginDelegate(CbcApplication.sAnalyticsAdapter);
        VideoInfo video = heartbeat.getVideoInfo();
        assertEquals("webradio|succes-d'ici", video.id);
        assertEquals(service().getMediaCurrentPosition() / 1000.0, video.playhead, 0.001);
        assertEquals("song|les-hirondelles|premier-matin-(extrait)", heartbeat.getChapterInfo().name);

        // The 6 s track ends: the station id (4 s) is no chapter, and the playhead runs on over
        // the web radio's tracks.
        waitPlaying("19901");
        assertNull(heartbeat.getChapterInfo());
        waitPlaying("10102");
        d.advance(1000);
        assertEquals((6000 + 4000 + service().getMediaCurrentPosition()) / 1000.0,
                heartbeat.getVideoInfo().playhead, 0.001);
        assertEquals("song|marie-lune-tremblay|la-route-132", heartbeat.getChapterInfo().name);
    }
}
