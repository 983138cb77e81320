/*
 * Opens the main screen and checks its seven tabs in turn. For each tab it compares the leading
 * rows of that tab's list with the titles the catalogue should give, then selects the tab and
 * checks the action bar title.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.SongListTest.names;
import static com.dornelia.khmersong.SongListTest.shown;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void eachTabListsItsOwnSongsAndTitlesTheActionBar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab fragments are read through this fragment's child manager, so the test waits
        // until the container holds one.
        CatalogRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
        FragmentManager tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager();
        // One expected list per tab, in tab order; only that many leading rows are compared, so a
        // tab may show more.
        List<List<String>> expected = List.of(
                names("songs", 33, 32, 31, 30, 29, 28, 27, 26, 25, 24),   // newest
                names("songs", 10, 3, 23, 6, 15, 29, 5, 30, 2, 22),       // most viewed
                names("songs", 30, 18, 14, 10, 5),                        // popular
                names("songs", 29, 11, 7, 6),                             // remix
                names("songs", 33, 27, 20, 12, 8),                        // request
                names("songs", 24, 22, 13, 4, 2, 1),                      // old songs
                names("songs", 31, 26, 23, 15, 9, 3));                    // couple singer
        // Indexed like expected: titles[i] belongs to tab i.
        int[] titles = {R.string.tab_new, R.string.tab_most_view, R.string.tab_popular, R.string.tab_remix,
                R.string.tab_request, R.string.tab_old_song, R.string.tab_couple_singer};
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < 7; i++) {
            // The tag follows FragmentPagerAdapter's naming, view pager id then position, and so
            // reaches the fragment of tab i.
            RecyclerView rv = tabs.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)
                    .getView().findViewById(R.id.recycler_view);
            // The list gets its adapter only after posted work runs; until then there are no rows
            // to read.
            CatalogRule.waitFor(() -> rv.getAdapter() != null);
            // subList fails if the tab shows fewer rows than expected, so a short list fails the
            // test as well.
            assertEquals("tab " + i, expected.get(i), shown(rv, R.id.tv_songlist_name).subList(0, expected.get(i).size()));
            tabLayout.getTabAt(i).select();
            assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());
        }
    }
}
