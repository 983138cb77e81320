/*
 * Drives the drawer's grid screens inside one MainActivity through a shared script: wait for every
 * page, search, collapse the search, then pull to refresh. open sets the server's page size to 3
 * before each screen, so eight items take three pages plus a final empty one. screens() holds the
 * ids, query and expected result of each screen for the looping tests. Several tests hold the lock
 * on catalog.server while they act, so that, as their comments say, answers wait until the lock is
 * released, which lets a load land after a search, a navigation or a switch to offline.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.SongListTest.names;
import static com.dornelia.khmersong.SongListTest.open;
import static com.dornelia.khmersong.SongListTest.pull;
import static com.dornelia.khmersong.SongListTest.search;
import static com.dornelia.khmersong.SongListTest.shown;
import static com.dornelia.khmersong.SongListTest.showsError;
import static com.dornelia.khmersong.SongListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.catalog.CatalogServer;

/** The grid screens of the drawer: categories, artists, albums, productions (pages of 3 items); some cases also the song list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Tests may replace catalog.server with a new one, so the code always reads it through the
     * rule.
     */
    @Rule public CatalogRule catalog = new CatalogRule();
    /**
     * Created with each test instance, so every test starts from a freshly set-up MainActivity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * The grid shows every item over several pages, searches after its 1 s pause, reloads all
     * when the search collapses and (where it can) when pulled; returns the grid.
     */
    private RecyclerView browse(View screen, Menu menu, int listId, int textId, List<String> all,
                                String query, List<String> found) throws Exception {
        RecyclerView rv = screen.findViewById(listId);
        // Each step waits for the last page (the empty one) too, so the next one starts on a settled list.
        // The screen's own spinner, beside its empty view (the grid's last row may hold one too).
        ViewGroup box = (ViewGroup) screen.findViewById(R.id.fl_empty).getParent();
        // Only the direct children of the box are searched, so a progressBar inside a grid row is
        // never picked.
        View bar = IntStream.range(0, box.getChildCount()).mapToObj(box::getChildAt)
                .filter(v -> v.getId() == R.id.progressBar).findFirst().get();
        BooleanSupplier idle = () -> bar.getVisibility() == View.GONE;
        // A matching list is not enough: the spinner must also be gone, so that no late page
        // changes the list after this step.
        CatalogRule.waitFor(() -> shown(rv, textId).equals(all) && idle.getAsBoolean());
        // The time is taken before the query is typed, so the check below measures from typing to
        // results and shows the search waited at least a second.
        long typed = System.currentTimeMillis();
        MenuItem item = search(menu, query);
        CatalogRule.waitFor(() -> shown(rv, textId).equals(found) && idle.getAsBoolean());
        assertTrue(System.currentTimeMillis() - typed >= 1000);
        // Collapsing the search view must bring back the full list, every page included.
        item.collapseActionView();
        CatalogRule.waitFor(() -> shown(rv, textId).equals(all) && idle.getAsBoolean());
        View swipe = screen.findViewById(R.id.swipe_container);
        // Screens without a swipe_container skip the pull step.
        if (swipe != null) {
            // Requiring a different adapter object shows the pull rebuilt the list, instead of
            // leaving the old adapter showing the same items.
            RecyclerView.Adapter before = rv.getAdapter();
            pull(swipe);
            CatalogRule.waitFor(() -> rv.getAdapter() != before && shown(rv, textId).equals(all) && idle.getAsBoolean());
        }
        return rv;
    }

    /**
     * Set on the current server before every open, including a server that a test has restarted or
     * whose page size a test changed.
     */
    private View open(int navId, int title) {
        catalog.server.pageSize = 3;
        return SongListTest.open(main, navId, title);
    }

    /** Drawer item, title, list, row text, a search and what it finds: the song list, then the grids. */
    private static Object[][] screens() throws Exception {
        // Column 5 is the query and column 6 what it finds; row 0 is the song list and rows 1 to 4
        // are the grids, which the loops pick by index.
        return new Object[][]{
                {R.id.nav_allsongs, R.string.all_songs, R.id.recycler_view, R.id.tv_songlist_name, "night", names("songs", 32, 17, 6)},
                {R.id.nav_category, R.string.categories, R.id.recycler_view, R.id.tv_name, "r", List.of("Rock", "Karaoke")},
                {R.id.nav_artist, R.string.artist, R.id.recycler_view, R.id.tv_cat, "sokun", List.of("Sokun Nisa", "Aok Sokunkanha")},
                {R.id.nav_albums, R.string.albums, R.id.rv_albums, R.id.tv_name, "ight",
                        List.of("Phnom Penh Nights", "City Lights", "Moonlight")},
                {R.id.nav_production, R.string.production, R.id.recycler_view, R.id.tv_name, "ton", List.of("Tonle Music")}};
    }

    /** A drag of the list: its scroll listeners hear of it even when all its rows fit the screen. */
    private static void drag(RecyclerView rv) throws Exception {
        // The method is not public, so it is looked up and unlocked reflectively; the dy of 1
        // reports a small downward move.
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(rv, 0, 1);
    }

    /** Runs the activity the last tap started. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the recorded intent off the queue, so each started intent
        // can be run only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * The title is checked at once; the songs load over the network, so the list is waited for.
     */
    private static void showsSongs(SongDetailActivity detail, String title, List<String> songs) {
        assertEquals(title, detail.getSupportActionBar().getTitle());
        CatalogRule.waitFor(() -> shown(detail.recyclerView, R.id.tv_songlist_name).equals(songs));
    }

    @Test
    public void categoriesPageSearchAndOpenTheirSongs() throws Exception {
        // Eight categories at three a page take pages 1 to 3, plus an empty page 4.
        List<String> all = names("categories", 1, 2, 3, 4, 5, 6, 7, 8);
        RecyclerView rv = browse(open(R.id.nav_category, R.string.categories), main.mainToolbar.getMenu(),
                R.id.recycler_view, R.id.tv_name, all, "r", List.of("Rock", "Karaoke"));
        // Tapping the first category opens its songs under that category's name.
        tap(rv, 0);
        showsSongs(started(main, SongDetailActivity.class), all.get(0), names("songs", 30, 18, 14, 10, 5));
    }

    @Test
    public void artistsPageAndSearch() throws Exception {
        // Tapping an artist: SongDetailTest.
        browse(open(R.id.nav_artist, R.string.artist), main.mainToolbar.getMenu(), R.id.recycler_view, R.id.tv_cat,
                names("singers", 1, 2, 3, 4, 5, 6, 7, 8), "sokun", List.of("Sokun Nisa", "Aok Sokunkanha"));
    }

    @Test
    public void albumsPageSearchAndOpenTheirSongs() throws Exception {
        RecyclerView rv = browse(open(R.id.nav_albums, R.string.albums), main.mainToolbar.getMenu(), R.id.rv_albums,
                R.id.tv_name, names("albums", 1, 2, 3, 4, 5, 6, 7, 8), "ight",
                List.of("Phnom Penh Nights", "City Lights", "Moonlight"));
        // Position 3 is the fourth album, the first one on the second page of three.
        tap(rv, 3);
        showsSongs(started(main, SongDetailActivity.class), "Mekong Breeze", names("songs", 29, 20, 10, 9));
    }

    @Test
    public void productionsOpenTheirAlbumsWhichOpenTheirSongs() throws Exception {
        RecyclerView rv = browse(open(R.id.nav_production, R.string.production), main.mainToolbar.getMenu(),
                R.id.recycler_view, R.id.tv_name, names("productions", 1, 2, 3, 4), "ton", List.of("Tonle Music"));
        // From here on a page holds one item, so the production's two albums come over two pages
        // plus an empty one.
        catalog.server.pageSize = 1;
        tap(rv, 0);
        AlbumByProduction albums = started(main, AlbumByProduction.class);
        assertEquals("Angkor Sound", albums.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) albums.findViewById(R.id.toolbar_detail)).getMenu();
        // The albums screen is an activity, so its content view and its own toolbar menu take the
        // place of the fragment screen and the main toolbar.
        RecyclerView grid = browse(albums.findViewById(android.R.id.content), menu, R.id.recycler_view, R.id.tv_name,
                names("albums", 1, 2), "night", List.of("Phnom Penh Nights"));
        tap(grid, 1);
        showsSongs(started(albums, SongDetailActivity.class), "Phnom Penh Nights", names("songs", 33, 22, 5, 4));
    }

    /**
     * Each grid goes through the offline, server-down and recovered states in turn, using the
     * retry button of its empty view for the last two.
     */
    @Test
    public void gridsShowOfflineAndServerErrorsAndRetry() throws Exception {
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        int[][] screens = {{R.id.nav_category, R.string.categories, R.id.recycler_view},
                {R.id.nav_artist, R.string.artist, R.id.recycler_view}, {R.id.nav_albums, R.string.albums, R.id.rv_albums},
                {R.id.nav_production, R.string.production, R.id.recycler_view}};
        for (int[] s : screens) {
            // With no active network the screen shows the no-connection text.
            shadowOf(cm).setActiveNetworkInfo(null);
            View screen = open(s[0], s[1]), empty = screen.findViewById(R.id.fl_empty);
            showsError(empty, main.getString(R.string.err_internet_not_conn));
            shadowOf(cm).setActiveNetworkInfo(online);
            // The network is back but nothing answers, so the retry must show the server error
            // instead.
            catalog.server.stop();
            empty.findViewById(R.id.btn_empty_try).performClick();
            showsError(empty, main.getString(R.string.err_server));
            // The new server goes back into the rule, so later screens and open use it.
            catalog.server = CatalogServer.startAsProxy();
            empty.findViewById(R.id.btn_empty_try).performClick();
            // Only the visibility of the list is checked here; its contents are covered by the
            // paging tests.
            CatalogRule.waitFor(() -> screen.findViewById(s[2]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void categoryAndProductionGridsEndInALoadingRow() {
        for (int[] s : new int[][]{{R.id.nav_category, R.string.categories}, {R.id.nav_production, R.string.production}}) {
            RecyclerView rv = open(s[0], s[1]).findViewById(R.id.recycler_view);
            CatalogRule.waitFor(() -> rv.getAdapter() != null);
            RecyclerView.Adapter a = rv.getAdapter();
            // The last adapter position is the footer row.
            int last = a.getItemCount() - 1;
            // The holder is created and bound by hand, so the footer is checked even when that row
            // is not laid out on screen.
            RecyclerView.ViewHolder footer = a.createViewHolder(rv, a.getItemViewType(last));
            a.bindViewHolder(footer, last);
            assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aSearchShowsOnlyItsOwnPagesNotOnesAskedBeforeIt() throws Exception {
        // Settling first means the two tasks waited for below are this screen's first load and its
        // search.
        CatalogRule.settle();
        for (Object[] s : screens()) {
            View screen;
            synchronized (catalog.server) { // the stand-in answers the first page only once the search is asked too
                screen = open((int) s[0], (int) s[1]);
                search(main.mainToolbar.getMenu(), (String) s[4]);
                // Waiting for two tasks while the lock is held makes both the first-page load and
                // the search pending before either gets an answer.
                CatalogRule.waitFor(() -> CatalogRule.tasks() == 2);
            }
            CatalogRule.settle();
            // Only the search's result may show; an earlier first page landing after it would add
            // rows.
            assertEquals(s[5], shown(screen.findViewById((int) s[2]), (int) s[3]));
        }
    }

    @Test
    public void aScreenLeftWhileItLoadsOrWaitsToSearchNeitherUpdatesNorSearches() throws Exception {
        // Exceptions that escape any thread are collected instead of crashing, so one thrown from
        // a screen already left fails the final assert.
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            CatalogRule.settle();
            catalog.server.pageSize = 0; // every page comes back empty ("nothing found") ...
            synchronized (catalog.server) { // ... once its screen is left, less than a second after the typing
                for (Object[] s : screens()) {
                    main.onNavigationItemSelected(main.navigationView.getMenu().findItem((int) s[0]));
                    CatalogRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString((int) s[1])) != null);
                    search(main.mainToolbar.getMenu(), (String) s[4]);
                }
                main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_favourite));
                CatalogRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.favourite)) != null);
            }
            long left = System.currentTimeMillis();
            // 1.5 s is longer than the 1 s search pause, so any search still queued on a screen
            // already left would have run by now.
            CatalogRule.waitFor(() -> System.currentTimeMillis() - left > 1500);
            CatalogRule.settle();
        } finally {
            // The old handler comes back even when a step throws, so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), thrown);
    }

    @Test
    public void aScrollLoadAskedOfflineLeavesPagingOn() throws Exception {
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Object[][] screens = screens();
        for (int i : new int[]{0, 2, 3, 4}) { // the song list, artists, albums, productions
            CatalogRule.settle();
            View screen;
            synchronized (catalog.server) { // the first page comes only once the device is offline
                screen = open((int) screens[i][0], (int) screens[i][1]);
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            RecyclerView rv = screen.findViewById((int) screens[i][2]);
            CatalogRule.settle();
            drag(rv); // the next page is asked offline
            shadowOf(cm).setActiveNetworkInfo(online);
            drag(rv);
            // More than three rows means a second page arrived, so the request that failed offline
            // did not switch paging off.
            CatalogRule.waitFor(() -> shown(rv, (int) screens[i][3]).size() > 3);
        }
    }

    @Test
    public void aTapStillQueuedWhenASearchEmptiesTheGridOpensNothing() throws Exception {
        Object[][] screens = screens();
        for (int i = 1; i < screens.length; i++) { // the grids
            RecyclerView rv = open((int) screens[i][0], (int) screens[i][1]).findViewById((int) screens[i][2]);
            CatalogRule.settle();
            // The row view is captured before the search, so the click goes to a row the search is
            // about to remove.
            View first = rv.findViewHolderForAdapterPosition(0).itemView;
            synchronized (catalog.server) { // the search's first page waits
                search(main.mainToolbar.getMenu(), (String) screens[i][4]);
                // The grid hides while the search's first page is held, which is when a queued tap
                // could still fire.
                CatalogRule.waitFor(() -> rv.getVisibility() == View.GONE);
                first.performClick(); // a tap made just before
            }
            CatalogRule.settle();
            // No started activity means the stale tap opened nothing.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
