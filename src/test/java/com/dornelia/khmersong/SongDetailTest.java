/*
 * Checks SongDetailActivity, which lists the songs of one artist or category, against the catalog
 * server held by CatalogRule. One test pages through an artist's songs, filters them with the
 * toolbar search and plays a row. The other starts with the server down, recovers through the
 * try-again button, and then passes a failed later page straight to SongLoadCallback. The list
 * helpers come from SongListTest.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.SongListTest.names;
import static com.dornelia.khmersong.SongListTest.search;
import static com.dornelia.khmersong.SongListTest.showsError;
import static com.dornelia.khmersong.SongListTest.shown;
import static com.dornelia.khmersong.SongListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MusicRequest;
import app.model.Song;

import com.dornelia.utils.AppState;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class SongDetailTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void anArtistsSongsPageFilterAndTheTappedOnePlays() throws Exception {
        // With pages of two, the screen has to keep requesting until all six of the artist's songs
        // are shown.
        catalog.server.pageSize = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView artists = SongListTest.open(main, R.id.nav_artist, R.string.artist).findViewById(R.id.recycler_view);
        // All eight artists must be bound before position 4 is tapped, so the tap lands on a
        // settled row.
        CatalogRule.waitFor(() -> shown(artists, R.id.tv_cat).size() == 8);
        tap(artists, 4);
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Meas Soksophea", detail.getSupportActionBar().getTitle());
        // Three pages of two, duets included
        List<String> all = names("songs", 29, 26, 20, 15, 10, 9);
        CatalogRule.waitFor(() -> shown(detail.recyclerView, R.id.tv_songlist_name).equals(all));
        // The query is typed in lower case and must still match the single title Only You.
        search(((Toolbar) detail.findViewById(R.id.toolbar_detail)).getMenu(), "only you");
        CatalogRule.waitFor(() -> shown(detail.recyclerView, R.id.tv_songlist_name).equals(List.of("Only You")));
        tap(detail.recyclerView, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        // After filtering to one row, the tap still hands the whole loaded list to AppState, and
        // the current position is Only You's index 5 in that list, not its row 0 in the filtered
        // view.
        assertEquals(all, AppState.songList.stream().map(Song::getTitle).collect(Collectors.toList()));
        assertEquals(5, AppState.currentPosition);
    }

    @Test
    public void aFailedFirstPageShowsTheServerErrorAndTryAgainLoadsTheCategory() throws Exception {
        // With the server stopped, the first request fails and the empty container shows
        // err_server.
        catalog.server.stop();
        MusicRequest request = new MusicRequest();
        request.setType("CATEGORY");
        request.setId("4");
        request.setName("មរតកសំនៀង");
        request.setValue("មរតកសំនៀង");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongDetailActivity.class).putExtra("item_key", request);
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class, intent).setup().get();
        showsError(detail.emptyContainer, detail.getString(R.string.err_server));
        // A new server replaces the stopped one on the rule, so the retry reaches a live catalog.
        catalog.server = CatalogServer.startAsProxy();
        // With pages of four, the retry loads the category's six songs in two requests.
        catalog.server.pageSize = 4;
        detail.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        List<String> all = names("songs", 24, 22, 13, 4, 2, 1);
        CatalogRule.waitFor(() -> detail.recyclerView.getVisibility() == View.VISIBLE
                && shown(detail.recyclerView, R.id.tv_songlist_name).equals(all));
        // Settling first means the callback below runs after every real page has arrived. Calling
        // onLoadFinished with "-1" and null data must then leave the list visible and the empty
        // container hidden.
        CatalogRule.settle();
        // A later page that fails keeps the rows already shown
        new SongLoadCallback(detail).onLoadFinished("-1", null);
        assertEquals(View.VISIBLE, detail.recyclerView.getVisibility());
        assertEquals(View.GONE, detail.emptyContainer.getVisibility());
    }
}
