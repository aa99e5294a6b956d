/*
 * Runs the whole app on a Robolectric device against the local server and checks what the lineup
 * and playlist syncs leave in the providers, on screen and in the player. Before each test a
 * DataReceiver is registered on the local broadcast manager to record every result in mResults,
 * then the app is launched and the test waits until the webradios lineup holds three rows. The
 * tests then scroll a row to load a second page, tap a station to sync its playlist into
 * AudioService, or make the server answer badly and check the stored rows stay. tearDown clears
 * the server settings so one test's failure modes don't reach the next.
 */
package ca.cyletra.android.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.contract.LineupContract.Lineup;
import ca.cyletra.android.data.contract.PlaylistContract.Playlist;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.data.helper.NeuroHelper;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.testing.Device;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lineup and web-radio syncs as the running app starts them: DataService, the providers, and
 * the result broadcast reaching a DataReceiver registered as the app's presenters register theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Robolectric's application, used both for provider queries and for the broadcast
     * registration.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /** "ok <data uri>" or "error <data uri>" for each result the receiver got, in order. */
    private final List<String> mResults = new ArrayList<>();
    private Device mDevice;

    @Before
    public void setUp() {
        LocalServer.startForTests();
        // Registered before launch so the start-up syncs' results are recorded too; the error
        // callback that takes a message adds nothing to mResults.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new DataReceiver(new DataReceiver.DataContract.listener() {
            @Override
            public void onDataSuccess(int id, String dataUri) {
                mResults.add("ok " + dataUri);
            }

            @Override
            public void onDataError(int id, String dataUri) {
                mResults.add("error " + dataUri);
            }

            @Override
            public void onDataError(String errorMessage, String dataUri) {
            }
        }), new IntentFilter(DataReceiver.ACTION_DATA_RECEIVER));
        mDevice = Device.get();
        mDevice.launch();
        // Advances the device clock by 4000 ms so start-up's delayed work runs, then gives the
        // lineup sync up to a limit of 10000 to store three stations.
        mDevice.advance(4000);
        assertTrue(mDevice.waitFor(() -> column(Lineup.buildLineupUri("webradios"), Lineup.PROJ, "data3").size() == 3, 10000));
    }

    @After
    public void tearDown() {
        // Clears settings such as neuro.key and neuro.cut that a test set, so the next test gets
        // normal answers.
        LocalServer.resetSettings();
    }

    /**
     * Collects one column of every row the provider returns for the uri, in cursor order;
     * getColumnIndexOrThrow fails the test when the projection lacks that column.
     */
    private List<String> column(Uri uri, String[] proj, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = mApp.getContentResolver().query(uri, proj, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** The home's row of that title. */
    private RecyclerView row(String title) {
        // Finds the view whose text is the quoted title and looks for the recyclerView among its
        // parent's views, so title and row must share a parent.
        ViewGroup group = (ViewGroup) mDevice.find("\"" + title + "\"").getParent();
        return (RecyclerView) group.findViewById(ca.cyletra.android.R.id.recyclerView);
    }

    @Test
    public void lineupSyncFillsTheRowAndItsEndLoadsTheNextPage() {
        Uri lineup = Lineup.buildLineupUri("webradios");
        assertEquals(asList("101", "102", "103"), column(lineup, Lineup.PROJ, "data3"));
        // The success broadcast carries NeuroHelper's request URI, not the provider's lineup URI.
        assertTrue(mResults.contains("ok " + NeuroHelper.buildLineupUri("webradios")));
        RecyclerView row = row("Nos webradios");
        assertEquals(3, row.getAdapter().getItemCount());

        // the user scrolls the home down to the row, then the row to its last card
        View home = mDevice.find("contentScrollView");
        // Scroll distance is the row's window y minus the home's window y: a row at 900 in a home
        // at 100 scrolls the home by 800, bringing the row into view before the swipe.
        int[] rowAt = new int[2];
        int[] homeAt = new int[2];
        row.getLocationInWindow(rowAt);
        home.getLocationInWindow(homeAt);
        home.scrollTo(0, rowAt[1] - homeAt[1]);
        // True is the left swipe, as AppSession maps it, which moves the row toward its last card.
        mDevice.swipe(row, true);

        // The next page appends stations 104 and 105 after the first three, in the adapter and in
        // the provider.
        assertTrue(mDevice.waitFor(() -> row.getAdapter().getItemCount() == 5, 10000));
        assertEquals(asList("101", "102", "103", "104", "105"), column(lineup, Lineup.PROJ, "data3"));
        assertEquals("Électro détente", column(lineup, Lineup.PROJ, "data7").get(3));
    }

    @Test
    public void playingAWebRadioSyncsTheTracksAudioServicePlays() {
        mDevice.tap(mDevice.find("\"Écouter Succès d'ici\""));

        Uri playlist = Playlist.buildPlaylistUri("101");
        assertTrue(mDevice.waitFor(() -> mResults.contains("ok " + DjModuleHelper.buildPlaylistUri("101")), 10000));
        // The jingle 19901 sits second, between the first and second tracks of station 101.
        assertEquals(asList("10101", "19901", "10102", "10103", "10104", "10105"), column(playlist, Playlist.PROJ, "data3"));
        List<String> first = new ArrayList<>();
        // Columns data4 through data12 of the first row, nine values, compared in order with the
        // list below.
        for (int i = 4; i <= 12; i++) {
            first.add(column(playlist, Playlist.PROJ, "data" + i).get(0));
        }
        assertEquals(asList("track", "Premier matin (extrait)", "Les Hirondelles", "Julie Côté", "6000",
                "Premier matin", "wamfr", "true", "album-10101"), first);

        // AudioService read the rows into the playlist it plays, the station-ID jingle included
        mDevice.pump();
        List<AbstractTrack> tracks = CbcApplication.sPlaylistManager.getCurrentPlaylist().getTracks();
        List<String> ids = new ArrayList<>();
        for (AbstractTrack track : tracks) {
            ids.add(track.getId());
        }
        assertEquals(column(playlist, Playlist.PROJ, "data3"), ids);
        assertEquals("Premier matin (extrait)", tracks.get(0).getTitle());
        assertEquals("ICI Musique", tracks.get(1).getTitle());

        // the user id asked first is kept for the next requests
        assertNotNull(DjModuleHelper.sUserId);
        // The id is kept in the cbc_DjModuleHelper preferences under pref_dj_module_uid, and the
        // static field must match it.
        assertEquals(DjModuleHelper.sUserId, mApp.getSharedPreferences("cbc_DjModuleHelper", 0)
                .getString("pref_dj_module_uid", null));
    }

    @Test
    public void badLineupAnswerKeepsTheRowsAndReportsTheFailure() {
        Uri lineup = Lineup.buildLineupUri("webradios");
        String request = "error " + NeuroHelper.buildLineupUri("webradios");
        // Drops the start-up results so only the two failing requests below are counted.
        mResults.clear();

        // the lineup server refuses the app's key (401), then sends a body cut in the middle
        LocalServer.setSetting("neuro.key", "Jeton périmé");
        NeuroHelper.fetchLineupData(mApp, "webradios");
        assertTrue(mDevice.waitFor(() -> mResults.size() == 1, 10000));
        // Reset between the two requests so the second fails only from the cut body, with the
        // app's normal key.
        LocalServer.resetSettings();
        LocalServer.setSetting("neuro.cut", "webradios");
        NeuroHelper.fetchLineupData(mApp, "webradios");
        assertTrue(mDevice.waitFor(() -> mResults.size() == 2, 10000));

        // Both failures come through onDataError(int, String) with the same request URI.
        assertEquals(asList(request, request), mResults);
        // Neither failure replaced or emptied the stored lineup or the row shown.
        assertEquals(asList("101", "102", "103"), column(lineup, Lineup.PROJ, "data3"));
        assertEquals(3, row("Nos webradios").getAdapter().getItemCount());
    }
}
