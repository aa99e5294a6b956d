package ca.cyletra.android.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.receivers.FetchStreamUrlReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.testing.Device;

import com.facebook.drawee.view.DraweeView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player screens as a new user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private Device d;

    @Before
    public void openHome() {
        LocalServer.startForTests();
        d = Device.get();
        d.launch();
        d.advance(4000);
        View later = d.find("dialog_mandatoryupdate_onboarding_button_negative");
        if (later != null) {
            d.tap(later);
        }
    }

    @Test
    public void webRadioFromACardShowsTheTrackPausesFavouritesAndClosesWhilePlaying() {
        tap("\"Écouter Rock québécois\"");
        waitText("trackTitle", "Béton armé");
        assertEquals("Les Foreurs", text("artistName"));
        until(() -> text("topblockTitle").contains("Béton armé par Les Foreurs"), 2000);
        until(() -> artwork("coverArtImage").contains("album-10201"), 2000);
        until(() -> "04:02".equals(text("seekBarEndText")) && !"00:00".equals(text("seekBarStartText")), 4000);

        d.tap(d.find("play_pause"));
        until(() -> !audio().isPlaying() && "Lecture".equals(description("play_pause")), 3000);
        d.tap(d.find("play_pause"));
        until(() -> audio().isPlaying() && "Pause".equals(description("play_pause")), 3000);

        PlaylistDatabase favourites = new PlaylistDatabase(RuntimeEnvironment.getApplication());
        d.tap(d.find("favouriteRl"));
        assertEquals("Dans mes favoris", text("favouriteLabel"));
        assertTrue(favourites.isFavourite("102"));
        d.tap(d.find("favouriteRl"));
        assertEquals("Ajouter cette webradio à mes favoris", text("favouriteLabel"));
        assertFalse(favourites.isFavourite("102"));

        d.tap(d.find("closeButton"));
        assertNull(d.find("playerContainer"));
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
        for (int left = 5; left > 0; left--) {
            final String badge = String.valueOf(left);
            d.tap(d.find("next"));
            until(() -> badge.equals(text("skipCounter")) && audio().isPlaying()
                    && d.find("next").isEnabled(), 8000);
        }
        d.tap(d.find("next"));
        until(() -> !d.find("next").isEnabled() && d.find("skipCounter") == null && audio().isPlaying(), 8000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        d.pump();
        assertTrue(d.find("next").isEnabled());
        assertNull(d.find("skipCounter"));
    }

    /** Taps the view once it shows. */
    private void tap(String name) {
        until(() -> d.find(name) != null, 10000);
        d.tap(d.find(name));
    }

    private AudioService audio() {
        return CbcApplication.getAudioService();
    }

    /** What the image view was last asked to show (its Fresco controller's request), or "". */
    private String artwork(String id) {
        DraweeView<?> v = (DraweeView<?>) d.find(id);
        System.err.println("ARTWORK " + (v == null ? null : v.getController()));
        return v == null || v.getController() == null ? "" : v.getController().toString();
    }

    private String text(String id) {
        View v = d.find(id);
        return v == null ? null : ((TextView) v).getText().toString().replace('\u00a0', ' ');
    }

    private String description(String id) {
        View v = d.find(id);
        return v == null || v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    private void waitText(String id, String value) {
        until(() -> value.equals(text(id)), 10000);
    }

    /** Waits for the condition; when it does not come, fails with what the screen shows. */
    private void until(BooleanSupplier condition, long maxMs) {
        if (!d.waitFor(condition, maxMs)) {
            throw new AssertionError(d.screen());
        }
    }
}
