/*
 * Tests the All songs list on MainActivity and holds the static steps that the other screen tests
 * reuse. These steps open a drawer screen, read the texts of bound rows, look up expected titles
 * in the catalog JSON, search, scroll, tap, pull to refresh and wait for an error view. Waits go
 * through CatalogRule.waitFor instead of fixed sleeps, so each check runs once the asynchronous
 * load it depends on has landed. The two instance fields keep one activity and its current screen
 * between an open call and the assertions that follow it.
 */
package com.dornelia.khmersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.catalog.CatalogServer;

/** The song list ("All songs" in the drawer); its static steps serve the other screen tests. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    /** Waits for the screen shown to finish loading, picks a drawer item and returns the view of the screen it shows. */
    static View open(MainActivity activity, int navId, int title) {
        // Settling first stops a load started by the previous screen from landing after the new
        // one is shown.
        CatalogRule.settle();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(navId));
        // The fragment is found by a tag equal to its title string, and only after the transaction
        // has run, hence the wait.
        CatalogRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title)) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title)).getView();
    }

    /** The texts a list shows, read from its rows as the adapter binds them. */
    static List<String> shown(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        // Binding every position into a fresh holder reads all items, including those scrolled off
        // screen that the child views alone would miss; a null adapter gives an empty list.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(textId);
            // Rows whose view type lacks this text id are skipped rather than failing.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The titles (songs) or names (others) of the stand-in's items of a kind with these ids. */
    static List<String> names(String kind, int... ids) throws Exception {
        Map<String, String> byId = new HashMap<>();
        // The path is relative to the test run's working directory. Songs map by title and every
        // other kind by name, and an unknown id puts null in its slot.
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/catalog/data/catalog.json"))
                .getAsJsonObject().getAsJsonArray(kind)) {
            byId.put(e.getAsJsonObject().get("id").getAsString(),
                    e.getAsJsonObject().get(kind.equals("songs") ? "title" : "name").getAsString());
        }
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(byId.get(String.valueOf(id)));
        return out;
    }

    /** Expands the search action and types the text; returns the action. */
    static MenuItem search(Menu menu, String text) {
        MenuItem item = menu.findItem(R.id.menu_search_home);
        // The query is set without submitting it, so the screen's own text-change handling decides
        // when to search.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        return item;
    }

    /** Scrolls to the top and back to the last row, as a user swiping up the list does. */
    static void scrollEnd(RecyclerView rv) {
        // Jumping to the top first makes the jump to the last row a real change of position, even
        // if the list already sat at its end.
        rv.scrollToPosition(0);
        // A condition that is already true only lets pending layout and looper work run.
        CatalogRule.waitFor(() -> true);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        CatalogRule.waitFor(() -> true);
    }

    static void tap(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Waiting for the holder ensures the row is laid out before it is clicked.
        CatalogRule.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Pulls the list down to refresh it. */
    static void pull(View swipe) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the empty / error view to show this message. */
    static void showsError(View empty, String message) {
        CatalogRule.waitFor(() -> empty.getVisibility() == View.VISIBLE
                && message.equals(((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString()));
    }

    /**
     * Set by the first open() call, or earlier by a test that needs the activity before opening,
     * and reused after that.
     */
    private MainActivity activity;
    private View screen;

    private RecyclerView open() {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = open(activity, R.id.nav_allsongs, R.string.all_songs);
        return screen.findViewById(R.id.recycler_view);
    }

    private static List<String> list(RecyclerView rv) {
        return shown(rv, R.id.tv_songlist_name);
    }

    @Test
    public void scrollingAppendsTheNextPageAndAFailedPageIsAskedAgain() throws Exception {
        RecyclerView rv = open();
        CatalogRule.waitFor(() -> rv.getAdapter() != null);
        // The first page holds ten songs, highest id first.
        assertEquals(names("songs", 33, 32, 31, 30, 29, 28, 27, 26, 25, 24), list(rv));
        // Stopping the server makes the next page request fail.
        catalog.server.stop();
        scrollEnd(rv);
        CatalogRule.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The failed page adds nothing, and the ten rows stay.
        assertEquals(10, list(rv).size());
        catalog.server = CatalogServer.startAsProxy();
        // After recovery, each scroll to the end must add the next page: 20 rows, then 30, then
        // the last three for 33.
        for (int n : new int[]{20, 30, 33}) {
            scrollEnd(rv);
            CatalogRule.waitFor(() -> rv.getAdapter().getItemCount() == n);
        }
        // The map 34 - i turns 1..33 into 33..1, which is the whole catalog in descending id
        // order.
        assertEquals(names("songs", IntStream.rangeClosed(1, 33).map(i -> 34 - i).toArray()), list(rv));
    }

    @Test
    public void searchWaitsItsPauseAndCollapseOrPullReloadTheList() throws Exception {
        RecyclerView rv = open();
        CatalogRule.waitFor(() -> rv.getAdapter() != null);
        search(activity.mainToolbar.getMenu(), "zzz");
        showsError(screen.findViewById(R.id.frame_empty), activity.getString(R.string.err_no_songs_found));
        // The time is taken just before typing, to measure the pause before the search runs.
        long typed = System.currentTimeMillis();
        MenuItem item = search(activity.mainToolbar.getMenu(), "night");
        CatalogRule.waitFor(() -> rv.getVisibility() == View.VISIBLE);
        // The search must not run until at least 800 ms after the query was typed.
        assertTrue(System.currentTimeMillis() - typed >= 800);
        assertEquals(names("songs", 32, 17, 6), list(rv));
        // Collapsing the search must restore the unfiltered first page.
        item.collapseActionView();
        CatalogRule.waitFor(() -> list(rv).size() == 10);
        scrollEnd(rv);
        CatalogRule.waitFor(() -> list(rv).size() == 20);
        // After a second page has loaded, refreshing must drop back to only the first ten rows.
        pull(screen.findViewById(R.id.swipe_container));
        CatalogRule.waitFor(() -> list(rv).size() == 10);
        assertEquals(names("songs", 33, 32, 31, 30, 29, 28, 27, 26, 25, 24), list(rv));
    }

    @Test
    public void offlineAndServerErrorsShowTheirViewsAndRetryLoads() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline; the saved info is
        // put back later so that try again can succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView rv = open();
        View empty = screen.findViewById(R.id.frame_empty);
        showsError(empty, activity.getString(R.string.err_internet_not_conn));
        shadowOf(cm).setActiveNetworkInfo(online);
        empty.findViewById(R.id.btn_empty_try).performClick();
        CatalogRule.waitFor(() -> list(rv).size() == 10);
        catalog.server.stop();
        pull(screen.findViewById(R.id.swipe_container));
        showsError(empty, activity.getString(R.string.err_server));
        catalog.server = CatalogServer.startAsProxy();
        empty.findViewById(R.id.btn_empty_try).performClick();
        CatalogRule.waitFor(() -> rv.getVisibility() == View.VISIBLE && list(rv).size() == 10);
    }
}
