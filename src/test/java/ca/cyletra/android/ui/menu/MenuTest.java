/*
 * Drives the menu end to end on a Robolectric device obtained through Device, against the local
 * server. Before each test the app is opened on the home screen. Favourites are marked with the
 * hearts of home cards, and the menu is opened through the user button. The favourites list is
 * then checked through helpers that read its RecyclerView rows, its drag handles and the profile
 * icon. Edit mode, swipe-to-delete with undo, the info links, the hidden user id and the share
 * chooser are each covered. Intents that leave the app are collected through newOutsideIntents.
 */
package ca.cyletra.android.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.testing.Device;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu as the user reaches it from the home screen: favourites, info and share. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Set in start() before each test and used by every helper below.
     */
    private Device d;

    @Before
    public void start() {
        // Started before the app is launched, so the requests the app makes while it starts are
        // answered.
        LocalServer.startForTests();
        d = Device.get();
        // Every test below begins from the home screen this leaves on top.
        d.launchHome();
    }

    @Test
    public void menuOpensOverBlurredHomeAndAsksBeforeLeavingAnEdit() {
        // Held before the menu opens, because the blur overlay is looked up as a child tagged
        // Blurry under this coordinator. Its absence after closing shows the overlay was removed.
        View coordinator = d.find("activity_main_coordinator");
        // One favourite gives the list a row, so edit mode has something to edit. With none, the
        // empty view shows and editFavourites is absent (see the next test).
        heart("Succès d'ici");
        openMenu();
        assertNotNull(d.find("\"Favoris\""));
        assertNotNull(d.find("\"Informations\""));
        assertNotNull(coordinator.findViewWithTag("Blurry"));
        d.tap(d.find("closeButton"));
        assertNull(d.find("closeButton"));
        assertNull(coordinator.findViewWithTag("Blurry"));

        openMenu();
        // Enters edit mode, so the close button that follows asks for confirmation instead of
        // closing at once.
        d.tap(d.find("\"Modifier\""));
        d.tap(d.find("closeButton"));
        assertNotNull(d.find("\"Quitter le mode modification? Vos changements seront perdus.\""));
        // Non keeps the menu open and still in edit mode: the label reads Terminé and the single
        // row still shows its drag handle.
        d.tap(d.find("\"Non\""));
        assertNotNull(d.find("\"Terminé\""));
        assertEquals(1, handles());
        d.tap(d.find("closeButton"));
        // Oui discards the edit and closes the menu.
        d.tap(d.find("\"Oui\""));
        assertNull(d.find("closeButton"));
        // The favourites loader went with the menu.
        assertNull(((FragmentActivity) d.top()).getSupportLoaderManager().getLoader(1290));
    }

    @Test
    public void favouritesFromHeroCardAndPlayerListedAndPlayable() {
        // The profile icon is compared by the resource id it was created from: plain while there
        // are no favourites, the favoris variant once there is one.
        assertEquals(R.drawable.asset_header_profile, profileIcon());
        openMenu();
        assertTrue(d.find("emptyFavourite").isShown());
        assertNull(d.find("editFavourites"));
        d.tap(d.find("closeButton"));

        // Opens a web radio's player from its card. The wait lets it load before the player's
        // favourite toggle is tapped, and back returns to home.
        d.tap(d.find("\"Écouter Grands classiques\""));
        d.advance(2000);
        d.tap(d.find("favouriteRl"));
        d.back();
        assertEquals(R.drawable.asset_header_profile_favoris, profileIcon());
        heart("Succès d'ici");
        // The hero title's grandparent is the hero page, which holds the tvFavourit toggle.
        View hero = (View) d.find("\"ICI Musique\"").getParent().getParent();
        d.tap(hero.findViewById(R.id.tvFavourit));
        // Three favourites now come from three places: the player, a home card and the hero card.
        openMenu();
        // Sorted by title; a live station other than the muse radio shows as on air.
        assertEquals(Arrays.asList("Grands classiques", "En ondes", "Succès d'ici"), rows());
        assertNull(d.find("emptyFavourite"));

        // Tapping a favourite row opens its player. The fragment in fragment_player_container is
        // cast to WebRadioFragment, and its play_title argument must name the row tapped.
        d.tap(d.find("\"Succès d'ici\""));
        d.advance(2000);
        WebRadioFragment player = (WebRadioFragment) ((FragmentActivity) d.top()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_player_container);
        assertEquals("Succès d'ici", player.getArguments().getString("play_title"));
    }

    @Test
    public void editDragReordersDoneSavesYesDiscards() {
        // Hearted in an order unlike the title order, so the sorted list and the dragged list can
        // be told apart.
        heart("Succès d'ici");
        heart("Rock québécois");
        heart("Grands classiques");
        openMenu();
        List<String> byTitle = Arrays.asList("Grands classiques", "Rock québécois", "Succès d'ici");
        // byTitle with its first row moved to the end, the result of dragging Grands classiques to
        // the bottom.
        List<String> moved = Arrays.asList("Rock québécois", "Succès d'ici", "Grands classiques");
        assertEquals(byTitle, rows());
        // Each row shows its name, and the bar its edit label.
        for (String title : byTitle) {
            // getGlobalVisibleRect returns true only when some part of the view is on screen, so
            // each title and the edit label must be visible, not merely present.
            assertTrue(title, row(title).findViewById(R.id.textViewFavPlaylist).getGlobalVisibleRect(new Rect()));
        }
        assertTrue(d.find("editFavourites").getGlobalVisibleRect(new Rect()));

        // Edit mode shows one drag handle per row, three here.
        d.tap(d.find("\"Modifier\""));
        assertEquals(3, handles());
        dragToBottom("Grands classiques");
        assertEquals(moved, rows());
        // Closing and confirming with Oui discards the reorder, so the reopened list is back in
        // title order.
        d.tap(d.find("closeButton"));
        d.tap(d.find("\"Oui\""));
        openMenu();
        assertEquals(byTitle, rows());

        d.tap(d.find("\"Modifier\""));
        dragToBottom("Grands classiques");
        // Terminé keeps the moved order and leaves edit mode, so no handle is shown.
        d.tap(d.find("\"Terminé\""));
        assertEquals(0, handles());
        assertEquals(moved, rows());
        // Each edit toggle replaced the touch helper: a swipe takes one row.
        d.swipe(row("Succès d'ici"), true);
        // After the move, Succès d'ici was the middle row. The swipe removed it, and the reopened
        // menu still lacks it.
        List<String> left = Arrays.asList("Rock québécois", "Grands classiques");
        assertEquals(left, rows());
        d.tap(d.find("closeButton"));
        openMenu();
        assertEquals(left, rows());
    }

    @Test
    public void anEditEndedByPlayingOrByTheEmptyListLeavesNoHandle() {
        // One favourite is enough for both cases: the row tapped during an edit, and the last row
        // swiped away.
        heart("Succès d'ici");
        openMenu();
        // Offline the menu stays after the discarded edit: label and rows are out of edit mode.
        d.tap(d.find("\"Modifier\""));
        // With the network off, the row tap during edit brings up the leave-edit question. Oui
        // discards the edit.
        d.setNetwork(false);
        d.tap(row("Succès d'ici"));
        d.tap(d.find("\"Oui\""));
        assertNotNull(d.find("\"Modifier\""));
        assertEquals(0, handles());
        // The network is back for the swipe and undo below.
        d.setNetwork(true);
        // The last row swiped away ends edit mode; brought back, it has no handle.
        d.tap(d.find("\"Modifier\""));
        // The swipe is aimed at the title view inside the row. It removes the only favourite, and
        // Annuler brings it back.
        d.swipe(row("Succès d'ici").findViewById(R.id.textViewFavPlaylist), true);
        d.tap(d.find("\"Annuler\""));
        assertEquals(0, handles());
        // One touch helper, however often the list was set up.
        assertEquals(1, favourites().getItemDecorationCount());
    }

    @Test
    public void swipeDeletesAndUndoRestoresForGood() {
        // Two favourites, so the first swipe leaves one row and the undo has a sorted place to
        // restore into.
        heart("Succès d'ici");
        heart("Rock québécois");
        openMenu();
        // Swiping deletes at once and shows an undo message. Annuler reinserts the row in its
        // sorted place, and reopening the menu shows the restore was kept.
        d.swipe(row("Rock québécois"), true);
        assertEquals(Arrays.asList("Succès d'ici"), rows());
        assertNotNull(d.find("\"Favori supprimé\""));
        d.tap(d.find("\"Annuler\""));
        assertEquals(Arrays.asList("Rock québécois", "Succès d'ici"), rows());
        d.tap(d.find("closeButton"));
        openMenu();
        assertEquals(Arrays.asList("Rock québécois", "Succès d'ici"), rows());

        // The last one goes: empty list and plain icon; undo brings it back with its icon.
        d.swipe(row("Succès d'ici"), true);
        d.swipe(row("Rock québécois"), true);
        // With no favourites left the empty view shows and the icon turns plain. Undoing that last
        // deletion restores both the row and the favoris icon.
        assertTrue(d.find("emptyFavourite").isShown());
        assertEquals(R.drawable.asset_header_profile, profileIcon());
        d.tap(d.find("\"Annuler\""));
        assertEquals(Arrays.asList("Rock québécois"), rows());
        assertEquals(R.drawable.asset_header_profile_favoris, profileIcon());
        d.tap(d.find("closeButton"));
        openMenu();
        assertEquals(Arrays.asList("Rock québécois"), rows());
    }

    @Test
    public void infoLinksCompanionAppAndUserId() {
        // A web radio is played first, and the test waits until DjModuleHelper has a user id
        // before the menu is opened. That id is what the uuid row shows at the end.
        d.tap(d.find("\"Écouter Succès d'ici\""));
        d.waitFor(() -> DjModuleHelper.sUserId != null, 5000);
        d.back();
        openMenu();
        d.tap(d.find("\"Informations\""));
        // This first call drops intents from earlier taps, so the next call returns only the four
        // links opened below.
        d.newOutsideIntents();
        d.tap(d.find("siteLink"));
        d.tap(d.find("faq"));
        d.tap(d.find("policy"));
        d.tap(d.find("reciprocal"));
        List<String> opened = new ArrayList<>();
        for (Intent intent : d.newOutsideIntents()) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // Without the companion app installed, the reciprocal link opens its store page through a
        // market URI. The other three open pages on the local server.
        assertEquals(Arrays.asList("http://localhost:18080/pages/site.html", "http://localhost:18080/pages/faq.html",
                "http://localhost:18080/pages/politique.html", "market://details?id=com.syvetro.radio"), opened);
        // Once a launcher activity of that package is installed, the same link starts the app
        // instead. The intent names the installed component and carries the launcher category.
        d.install("com.syvetro.radio", "Radio", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        d.tap(d.find("reciprocal"));
        Intent launch = d.newOutsideIntents().get(0);
        assertEquals(new ComponentName("com.syvetro.radio", "com.syvetro.radio.Main"), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Six taps on the version leave the user id hidden. The seventh shows it as 36 characters
        // of lowercase hex digits and hyphens.
        for (int i = 0; i < 6; i++) {
            d.tap(d.find("version"));
        }
        assertNull(d.find("uuid"));
        d.tap(d.find("version"));
        assertTrue(((TextView) d.find("uuid")).getText().toString().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void shareListsTextAppsAndSendsTheMessageBuiltForTheChoice() {
        // The device has Gmail and Bloc-notes.
        d.install("com.example.zchat", "Zoom Chat", Device.sharedText(), null);
        d.install("com.whatsapp", "WhatsApp", Device.sharedText(), null);
        // Two apps that take shared text and one with only a launcher entry; the assertion below
        // shows only the text apps join the list.
        d.install("com.example.agenda", "Agenda", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        openMenu();
        d.tap(d.find("\"Informations\""));
        d.tap(d.find("share"));
        // Each row's label is read, in order, from its tvTitle.
        ListView list = (ListView) d.find("listView");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        // The preferred apps first, each group by name.
        assertEquals(Arrays.asList("Gmail", "WhatsApp", "Bloc-notes", "Zoom Chat"), labels);

        // The mail choice gets a subject, plus the message and store link as two HTML paragraphs,
        // compared by their Html.fromHtml plain text. The note choice gets plain text with the
        // link on its own line.
        String message = d.top().getString(R.string.share_message);
        String url = "http://localhost:18080/store/details?id=com.syvetro.musique";
        // Choosing an app closes the chooser list and sends one intent aimed at that app's
        // package.
        choose(list, "Gmail");
        Intent mail = d.newOutsideIntents().get(0);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("Écoutez ICI Musique", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Html.fromHtml("<p>" + message + "</p><p>" + url + "</p>").toString(),
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertNull(d.find("listView"));

        // The share list is reopened for the second choice.
        d.tap(d.find("share"));
        choose((ListView) d.find("listView"), "Bloc-notes");
        Intent note = d.newOutsideIntents().get(0);
        assertEquals(Intent.ACTION_SEND, note.getAction());
        assertEquals("com.example.notes", note.getPackage());
        assertEquals(message + "\n" + url, note.getStringExtra(Intent.EXTRA_TEXT));
        // getFlags is compared with equality, so the intent must carry exactly these two flags and
        // no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT, note.getFlags());
    }

    /**
     * The one-second advance lets the menu finish opening before closeButton is checked.
     */
    private void openMenu() {
        d.tap(d.find("userButton"));
        d.advance(1000);
        assertNotNull(d.find("closeButton"));
    }

    /** Taps the heart of the home card with that title. */
    private void heart(String title) {
        // A card's title view and its heart share a parent, so the heart is found through the
        // title's parent.
        d.tap(((View) d.find("\"" + title + "\"").getParent()).findViewById(R.id.tvFavourite));
    }

    private int profileIcon() {
        // The shadow of the button's drawable gives the resource id it was created from, which
        // tells the plain icon from the favoris one.
        return shadowOf(((ImageButton) d.find("userButton")).getDrawable()).getCreatedFromResId();
    }

    private RecyclerView favourites() {
        return (RecyclerView) d.find("recyclerViewFavourites");
    }

    /** The titles of the favourites, top to bottom. */
    private List<String> rows() {
        // Rows are read by adapter position, so every item needs a bound view holder.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // next line would then throw.
        RecyclerView list = favourites();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.textViewFavPlaylist)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        RecyclerView list = favourites();
        // Only rows currently laid out as children are searched. A title not among them fails with
        // an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textViewFavPlaylist)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no favourite " + title);
    }

    private int handles() {
        RecyclerView list = favourites();
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // isShown is true only if the handle and all its ancestors are visible, so the count
            // is the number of rows showing edit mode.
            shown += list.getChildAt(i).findViewById(R.id.favDragButton).isShown() ? 1 : 0;
        }
        return shown;
    }

    private void dragToBottom(String title) {
        View row = row(title);
        // Drags the handle from the row's top to the middle of the last slot, taking rows to be of
        // equal height. For example, with 3 items, height 100 and top 0, last is 2 and the
        // distance is 2*100 - 0 + 50 = 250.
        int last = favourites().getAdapter().getItemCount() - 1;
        d.drag(row.findViewById(R.id.favDragButton), last * row.getHeight() - row.getTop() + row.getHeight() / 2f);
    }

    /** The user taps the row of that app in the share list. */
    private void choose(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                // performItemClick runs the list's item listener as a tap would. pump then runs
                // the posted work before the sent intent is read.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                d.pump();
                return;
            }
        }
        throw new AssertionError("no app " + label);
    }
}
