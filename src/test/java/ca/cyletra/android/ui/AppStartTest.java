package ca.cyletra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.testing.Device;
import ca.cyletra.android.ui.splash.SplashActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as a new user starts it: splash, home screen, and what the main screen shows at start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String UPDATE_ID = "maj-1.5.0";

    private Device d;

    @Before
    public void setUp() throws Exception {
        LocalServer.startForTests();
        LocalServer.resetSettings();
        d = Device.get();
    }

    @After
    public void tearDown() {
        LocalServer.resetSettings();
    }

    /** Launches the app and lets the splash run out. */
    private void launch() {
        d.launch();
        d.advance(3500);
    }

    /** Launches the app and dismisses the update onboarding the served config brings. */
    private void home() {
        launch();
        d.tap(d.find("\"Plus tard\""));
    }

    /** Leaves the app with the back key (dialogs first), as before opening it again. */
    private void leave() {
        for (int i = 0; i < 5 && d.top() != null; i++) {
            d.back();
        }
        assertNull(d.top());
    }

    private String text(String idName) {
        View v = d.find(idName);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The content-type title of the hero page on screen. */
    private static String heroTitle(ViewPager hero) {
        for (int i = 0; i < hero.getChildCount(); i++) {
            View page = hero.getChildAt(i);
            if (Math.abs(page.getLeft() - hero.getScrollX()) < page.getWidth() / 2) {
                return ((TextView) page.findViewById(R.id.heroTitle)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void splashForThreeSecondsOrUntilTapped() {
        d.launch();
        assertTrue(d.top() instanceof SplashActivity);
        d.advance(2800);
        assertTrue(d.top() instanceof SplashActivity);
        d.advance(400);
        assertTrue(d.top() instanceof MainActivity);

        leave();
        d.launch();
        d.tap(d.find("\"ICI Musique\""));
        Activity main = d.top();
        assertTrue(main instanceof MainActivity);
        // the splash's timer does not open the main screen a second time
        d.advance(3500);
        assertSame(main, d.top());
    }

    @Test
    public void homeShowsHeroPagesWithDotsAndRowsThatLoadMore() {
        home();
        ViewPager hero = (ViewPager) d.find("viewPager");
        ViewGroup dots = (ViewGroup) d.find("swipeDotLayout");
        // the items of the hero lineup, one dot each, the first one on
        assertTrue(hero.getAdapter().getCount() > 2);
        assertEquals(hero.getAdapter().getCount(), dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getChildAt(0).findViewById(R.id.swipe_dot_on).getVisibility());
        assertEquals("ICI Musique", heroTitle(hero));
        d.swipe(hero, true);
        assertEquals("ICI Musique Classique", heroTitle(hero));
        assertEquals(View.INVISIBLE, dots.getChildAt(0).findViewById(R.id.swipe_dot_on).getVisibility());
        assertEquals(View.VISIBLE, dots.getChildAt(1).findViewById(R.id.swipe_dot_on).getVisibility());

        // below the hero, a titled row of cards per lineup of the config
        ViewGroup rows = (ViewGroup) d.find("lineupGroups");
        String[] titles = {"Nos webradios", "Musique classique", "Vidéos", "Premières écoutes"};
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        d.tap(d.find("arrowDown"));
        d.advance(1000);
        assertNotNull(d.find("\"Succès d'ici\""));
        assertNotNull(d.find("\"Rock québécois\""));

        // the web radios come three a page: reaching the row's end loads its second page
        final RecyclerView webRadios = (RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(3, webRadios.getAdapter().getItemCount());
        d.swipe(webRadios, true);
        d.swipe(webRadios, true);
        assertTrue(d.waitFor(() -> webRadios.getAdapter().getItemCount() == 5, 5000));
        d.swipe(webRadios, true);
        assertNotNull(d.find("\"Grands classiques\""));
    }

    @Test
    public void networkBannerFollowsTheConnection() {
        home();
        assertNull(d.find("network_container"));
        d.setNetwork(false);
        assertEquals(d.top().getString(R.string.network_disconnected), text("network_message"));
        d.advance(2000);
        // still shown while the device stays offline
        assertNotNull(d.find("network_container"));
        d.setNetwork(true);
        assertEquals(d.top().getString(R.string.network_connected), text("network_message"));
        d.advance(1200);
        assertNull(d.find("network_container"));
    }

    @Test
    public void mandatoryUpdateOnboardingThenReminderThenForcedUpdate() {
        launch();
        // the served config's update: its onboarding shows once
        assertNotNull(d.find("\"Une nouvelle version arrive\""));
        d.tap(d.find("\"Plus tard\""));
        assertNull(d.find("\"Une nouvelle version arrive\""));
        leave();
        launch();
        assertNull(d.find("\"Une nouvelle version arrive\""));
        assertNull(d.find("\"Mise à jour requise bientôt\""));

        // the reminder once its 7 days have passed since the onboarding (the stored date moved back)
        SharedPreferences status = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mandatory_update_status", 0);
        long shown = status.getLong("last_reminder_shown_" + UPDATE_ID, 0);
        status.edit().putLong("last_reminder_shown_" + UPDATE_ID, shown - TimeUnit.DAYS.toMillis(8)).commit();
        leave();
        launch();
        assertNotNull(d.find("\"Mise à jour requise bientôt\""));
        assertNotNull(d.find("\"Cette version d'ICI Musique cessera de fonctionner le 30 juin 2028. "
                + "Mettez-la à jour dès maintenant.\""));
        d.tap(d.find("\"Plus tard\""));
        assertTrue(status.getLong("last_reminder_shown_" + UPDATE_ID, 0) > shown);

        // past the target date: the forced update, whose only button opens the store
        LocalServer.setSetting("remote.config", "remote-config-forced.json");
        leave();
        launch();
        assertNotNull(d.find("\"Mise à jour obligatoire\""));
        assertNull(d.find("\"Plus tard\""));
        d.newOutsideIntents();
        d.tap(d.find("\"Mettre à jour\""));
        List<Intent> store = d.newOutsideIntents();
        assertEquals(1, store.size());
        assertEquals(Intent.ACTION_VIEW, store.get(0).getAction());
        assertEquals("http://localhost:18080/store/details?id=com.syvetro.musique", store.get(0).getDataString());
    }

    @Test
    public void forcedUpdateStaysOnBack() {
        LocalServer.setSetting("remote.config", "remote-config-forced.json");
        launch();
        d.back();
        assertNotNull(d.find("\"Mise à jour obligatoire\""));
    }

    @Test
    public void geoIpAlertOutsideCanada() {
        LocalServer.setSetting("geo.country", "US");
        home();
        assertTrue(d.waitFor(() -> d.find("\"Hors du Canada\"") != null, 3000));
        assertFalse(((CbcApplication) RuntimeEnvironment.getApplication()).isUserInCanada());
        d.tap(d.find("\"Compris\""));
        assertNull(d.find("\"Hors du Canada\""));
    }

    @Test
    public void recoveryOverlayAtLaunchWhileTheServiceIsDown() {
        // an outage the app saw and stored in an earlier run: the next start-up reads it
        CbcApplication app = (CbcApplication) RuntimeEnvironment.getApplication();
        app.saveDrpState(true);
        app.onCreate();
        LocalServer.setSetting("drp.down", "true");
        LocalServer.setSetting("drp.retrySeconds", "1");
        launch();
        assertTrue(d.waitFor(() -> d.find("fragment_drp_view") != null, 3000));
        assertEquals("http://localhost:18080/drp/fallback.html",
                shadowOf((WebView) d.find("fragment_drp_view")).getLastLoadedUrl());
        // the service comes back: the overlay goes
        LocalServer.setSetting("drp.down", "false");
        assertTrue(d.waitFor(() -> d.find("fragment_drp_view") == null, 5000));
        assertFalse(app.getSharedPreferences(CbcApplication.USER_PREF, 0).getBoolean(CbcApplication.DRP_KEY, true));
    }
}
