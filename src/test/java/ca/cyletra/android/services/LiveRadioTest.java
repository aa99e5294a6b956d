package ca.cyletra.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.receivers.RecoveryChangeReceiver;
import ca.cyletra.android.testing.Device;
import ca.cyletra.android.ui.content.lineup.LineupFragment;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live radio data as the running app gets it: stations and regions, the programme on air from the
 * schedule server and its refresh, the geo-IP check, the recovery (DRP) check, first-play metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    private Device mDevice;
    private CbcApplication mApp;

    @Before
    public void setUp() {
        LocalServer.startForTests();
        LocalServer.resetSettings();
        mDevice = Device.get();
        mApp = (CbcApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LocalServer.resetSettings();
    }

    private void launch() {
        mDevice.launch();
        mDevice.advance(4000);
        assertTrue(mDevice.waitFor(() -> mApp.getLiveRadioManager().getCurrentProgram() != null
                && mApp.getMuseRadioManager().getCurrentProgram() != null, 5000));
    }

    @Test
    public void stationsOfBothRadiosAndTheChosenStationsProgrammeOnTheHero() throws Exception {
        launch();
        assertEquals("[montreal, quebec, ottawa-gatineau, moncton]", ids(mApp.getLiveRadioManager()));
        assertEquals("[classique]", ids(mApp.getMuseRadioManager()));
        Program live = mApp.getLiveRadioManager().getCurrentProgram();
        Program muse = mApp.getMuseRadioManager().getCurrentProgram();
        assertEquals("montreal", live.getStation());
        assertEquals("classique", muse.getStation());
        assertShown(live);
        assertShown(muse);

        // The region picker lists the live stations; a pick asks the schedule of that station.
        mDevice.tap(mDevice.find("heroSubtitle"));
        assertNotNull(mDevice.find("\"Moncton\""));
        mDevice.tap(mDevice.find("\"Québec\""));
        assertTrue(mDevice.waitFor(() -> "quebec".equals(mApp.getLiveRadioManager().getCurrentProgram().getStation()), 5000));
        assertEquals("Québec", text("heroSubtitle"));
        assertShown(mApp.getLiveRadioManager().getCurrentProgram());
    }

    @Test
    public void scheduleOfBothRadiosRefreshedWhenItsTtlRunsOut() throws Exception {
        launch();
        Program live = mApp.getLiveRadioManager().getCurrentProgram();
        Program muse = mApp.getMuseRadioManager().getCurrentProgram();
        // The heroes' programme titles are cleared: only the refresh's broadcast shows them again.
        ((TextView) mDevice.find("\"" + live.getProgramTitle() + "\"")).setText("");
        ((TextView) mDevice.find("\"" + muse.getProgramTitle() + "\"")).setText("");
        // Real time passes (the server's clock), then the device's timers reach both Ttls.
        mDevice.advance(3000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(live.getProgramTtl(), muse.getProgramTtl())));
        assertTrue(mDevice.waitFor(() -> mApp.getLiveRadioManager().getCurrentProgram() != live
                && mApp.getMuseRadioManager().getCurrentProgram() != muse, 5000));
        for (Program before : new Program[] {live, muse}) {
            Program after = (before == live ? mApp.getLiveRadioManager() : mApp.getMuseRadioManager()).getCurrentProgram();
            assertEquals(before.getStation(), after.getStation());
            assertTrue(fetchedAt(after) >= fetchedAt(before) + 2000);
            // Asked with the refresh's own time: the same programme still ends when it did, within
            // the request's whole seconds and its way back (a request re-sent with the first time
            // would be given a Ttl 3 s too long).
            assertTrue(Math.abs(after.getEndTime() - before.getEndTime()) < 2500);
            assertShown(after);
        }
    }

    @Test
    public void scheduleServicesStartedAgainRefreshOnceAndEndWithTheDevice() throws Exception {
        launch();
        Program live = mApp.getLiveRadioManager().getCurrentProgram();
        Program muse = mApp.getMuseRadioManager().getCurrentProgram();
        // Each service is started again with its station, as a resume after the programme ended does.
        mApp.startService(new Intent(mApp, ScheduleService.class).putExtra("regionId", live.getStation()));
        mApp.startService(new Intent(mApp, MuseScheduleService.class).putExtra("regionId", muse.getStation()));
        assertTrue(mDevice.waitFor(() -> mApp.getLiveRadioManager().getCurrentProgram() != live
                && mApp.getMuseRadioManager().getCurrentProgram() != muse, 5000));
        List<String> updates = broadcasts(ScheduleService.SERVICE_SCHEDULE_UPDATE, MuseScheduleService.MUSE_SERVICE_SCHEDULE_UPDATE);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(live.getProgramTtl(), muse.getProgramTtl())));
        mDevice.advance(3000);
        // One refresh each: the task of the first start polls no more.
        assertEquals(1, Collections.frequency(updates, ScheduleService.SERVICE_SCHEDULE_UPDATE));
        assertEquals(1, Collections.frequency(updates, MuseScheduleService.MUSE_SERVICE_SCHEDULE_UPDATE));
        // The services' worker threads end with them.
        Looper[] loopers = {ReflectionHelpers.getField(mDevice.service(ScheduleService.class), "mRadioServiceLooper"),
                ReflectionHelpers.getField(mDevice.service(MuseScheduleService.class), "mRadioServiceLooper")};
        mDevice.shutdown();
        for (Looper looper : loopers) {
            looper.getThread().join(2000);
            assertFalse(looper.getThread().isAlive());
        }
    }

    @Test
    public void scheduleAskedAgainTenMinutesAfterAFailedFetch() {
        LocalServer.setSetting("schedule.down", "true");
        mDevice.launch();
        mDevice.advance(4000);
        assertNull(mApp.getLiveRadioManager().getCurrentProgram());
        LocalServer.setSetting("schedule.down", "false");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertTrue(mDevice.waitFor(() -> mApp.getLiveRadioManager().getCurrentProgram() != null
                && mApp.getMuseRadioManager().getCurrentProgram() != null, 5000));
    }

    @Test
    public void geoIpOutsideCanadaIsStoredAlertedAndReloadsTheHome() {
        LocalServer.setSetting("geo.country", "US");
        // No remote configuration can be had: the home takes its lineups from the app's own files.
        LocalServer.setSetting("remote.config", "");
        launch();
        assertTrue(mDevice.waitFor(() -> !mApp.isUserInCanada(), 5000));
        assertFalse(prefs().getBoolean(CbcApplication.GEO_KEY, true));
        mDevice.pump();
        assertNotNull(mDevice.find("\"Hors du Canada\""));
        // Without a restart, the home shows the international lineups, which have no videos.
        assertTrue(mDevice.waitFor(() -> mDevice.find("\"Nos webradios\"") != null
                && mDevice.find("\"Vidéos\"") == null, 5000));
    }

    @Test
    public void storedOutsideCanadaGivesInternationalStationsAndSchedule() throws Exception {
        // As a previous start's geo-IP check left it.
        mApp.saveUserLocation(false);
        LocalServer.setSetting("geo.country", "US");
        launch();
        assertEquals("[int-montreal, int-quebec, int-ottawa-gatineau]", ids(mApp.getLiveRadioManager()));
        assertEquals("[int-classique]", ids(mApp.getMuseRadioManager()));
        assertEquals("int-montreal", mApp.getLiveRadioManager().getCurrentProgram().getStation());
        assertEquals("int-classique", mApp.getMuseRadioManager().getCurrentProgram().getStation());
        assertShown(mApp.getLiveRadioManager().getCurrentProgram());
        assertShown(mApp.getMuseRadioManager().getCurrentProgram());
    }

    @Test
    public void recoveryBroadcastStartsTheCheckOverlayWhileDownGoneWhenUp() {
        LocalServer.setSetting("drp.down", "true");
        LocalServer.setSetting("drp.retrySeconds", "1");
        launch();
        // Nothing asks on a fresh install until the recovery status is said to change.
        assertNull(mDevice.find("fragment_drp_view"));
        mDevice.broadcast(new Intent(RecoveryChangeReceiver.ACTION_RECEIVER));
        assertTrue(mDevice.waitFor(() -> mDevice.find("fragment_drp_view") != null, 5000));
        WebView overlay = (WebView) mDevice.find("fragment_drp_view");
        assertEquals("http://localhost:18080/drp/fallback.html", shadowOf(overlay).getLastLoadedUrl());
        assertTrue(prefs().getBoolean(CbcApplication.DRP_KEY, false));

        // Still down at the next ask (after Retry-After): the overlay stays; then back up.
        mDevice.advance(1500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Fragment home = home();
        LocalServer.setSetting("drp.down", "false");
        assertTrue(mDevice.waitFor(() -> overlay.getVisibility() == View.GONE, 5000));
        assertFalse(prefs().getBoolean(CbcApplication.DRP_KEY, true));
        // The home is loaded again.
        assertTrue(home() instanceof LineupFragment && home() != home);
        assertTrue(mDevice.waitFor(() -> mDevice.find("\"Nos webradios\"") != null, 5000));
    }

    @Test
    public void recoveryCheckEndsAfterItsRetriesWhileTheServiceStaysDown() {
        LocalServer.setSetting("drp.down", "true");
        LocalServer.setSetting("drp.retrySeconds", "1");
        launch();
        List<String> answers = broadcasts("com.syvetro.musique.DRP.RECEIVER");
        mDevice.broadcast(new Intent(RecoveryChangeReceiver.ACTION_RECEIVER));
        mDevice.advance(9000);
        // The first ask and its five retries.
        assertEquals(6, answers.size());
    }

    private Fragment home() {
        return ((FragmentActivity) mDevice.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
    }

    @Test
    public void firstPlayAlbumMetadataOnItsHero() {
        launch();
        for (int i = 0; i < 3; i++) {
            mDevice.swipe(mDevice.find("viewPager"), true);
        }
        // The album's metadata: its exclusive badge, and the play button it enables.
        assertTrue(mDevice.waitFor(() -> mDevice.find("\"En exclusivité\"") != null, 5000));
        View hero = mDevice.find("\"En exclusivité\"");
        while (!"heroFrame".equals(Device.idName(hero))) {
            hero = (View) hero.getParent();
        }
        assertTrue(hero.findViewById(ca.cyletra.android.R.id.playStateFrame).isShown());
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences(CbcApplication.USER_PREF, Context.MODE_PRIVATE);
    }

    /** The app's local broadcasts of these actions from now on. */
    private List<String> broadcasts(String... actions) {
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, filter);
        return seen;
    }

    private static String ids(CbcLiveRadioManager manager) {
        List<String> ids = new ArrayList<>();
        for (Region region : manager.getRegions()) {
            ids.add(region.getRegionId());
        }
        return ids.toString();
    }

    private String text(String idName) {
        return ((TextView) mDevice.find(idName)).getText().toString();
    }

    private static long fetchedAt(Program program) {
        return program.getEndTime() - program.getProgramTtl();
    }

    /** The program is what the schedule server answers for its station when fetched, and the hero shows its title. */
    private void assertShown(Program program) throws Exception {
        String url = "http://localhost:18080/schedule?stationId=" + program.getStation()
                + "&offset=0&timestamp=" + fetchedAt(program) / 1000;
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            assertEquals(new JsonParser().parse(in).getAsJsonObject().get("Title").getAsString(), program.getProgramTitle());
        }
        assertTrue(mDevice.waitFor(() -> mDevice.find("\"" + program.getProgramTitle() + "\"") != null, 2000));
    }
}
