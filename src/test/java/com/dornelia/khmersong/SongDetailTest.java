package com.dornelia.khmersong;

import static com.dornelia.khmersong.SongListTest.names;
import static com.dornelia.khmersong.SongListTest.search;
import static com.dornelia.khmersong.SongListTest.shown;
import static com.dornelia.khmersong.SongListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class SongDetailTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void anArtistsSongsPageFilterAndTheTappedOnePlays() throws Exception {
        catalog.server.pageSize = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView artists = SongListTest.open(main, R.id.nav_artist, R.string.artist).findViewById(R.id.recycler_view);
        CatalogRule.waitFor(() -> shown(artists, R.id.tv_cat).size() == 8);
        tap(artists, 4);
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Meas Soksophea", detail.getSupportActionBar().getTitle());
        // Three pages of two, duets included
        List<String> all = names("songs", 29, 26, 20, 15, 10, 9);
        CatalogRule.waitFor(() -> shown(detail.recyclerView, R.id.tv_songlist_name).equals(all));
        search(((Toolbar) detail.findViewById(R.id.toolbar_detail)).getMenu(), "only you");
        CatalogRule.waitFor(() -> shown(detail.recyclerView, R.id.tv_songlist_name).equals(List.of("Only You")));
        tap(detail.recyclerView, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(all, AppState.songList.stream().map(Song::getTitle).collect(Collectors.toList()));
        assertEquals(5, AppState.currentPosition);
    }
}
