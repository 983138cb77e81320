/*
 * Runs each catalogue AsyncTask against a local CatalogServer, started by startAsProxy before
 * every test, and checks the result code and the list each task reports. Every listener writes
 * into the shared code and items fields, so run resets them, executes the task, waits for its
 * background work and then drains the main looper before anything is asserted. The music helper
 * builds a MusicRequest, requires code "1" and maps the songs to one string field; names does that
 * mapping for the other lists. Teardown stops the server and clears the proxy properties, so no
 * test inherits another's network settings.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import app.listener.AlbumLoadListener;
import app.listener.ArtistLoadListener;
import app.listener.CategoriesCallback;
import app.listener.MusicCallback;
import app.listener.ProductionLoadListener;
import app.listener.SuggestionCallback;
import app.model.Album;
import app.model.Artist;
import app.model.Category;
import app.model.MusicRequest;
import app.model.Production;
import app.model.Song;

import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.catalog.CatalogServer;

/** The catalogue tasks as the screens run them, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTasksTest {
    /**
     * Replaced in every start; the error test stops it early and sets it to null so that stop does
     * not stop it a second time.
     */
    private CatalogServer server;
    /**
     * Written only by the listeners: the tests expect "1" for a successful load, and "-1" or "0"
     * when the server cannot be reached.
     */
    private String code;
    /**
     * Raw list type, so one field can take songs, albums, artists, categories or productions;
     * names casts it back.
     */
    private List<?> items;

    /**
     * Each listener ignores the start notice and keeps only the final code and list; the five
     * differ only in element type.
     */
    private final MusicCallback songs = new MusicCallback() {
        public void onLoadStarted() { }
        public void onLoadFinished(String c, ArrayList<Song> l) { code = c; items = l; }
    };
    private final AlbumLoadListener albums = new AlbumLoadListener() {
        public void onLoadStarted() { }
        public void onLoadFinished(String c, List<Album> l) { code = c; items = l; }
    };
    private final ArtistLoadListener singers = new ArtistLoadListener() {
        public void onLoadStarted() { }
        public void onLoadFinished(String c, ArrayList<Artist> l) { code = c; items = l; }
    };
    private final CategoriesCallback categories = new CategoriesCallback() {
        public void onLoadStarted() { }
        public void onLoadFinished(String c, List<Category> l) { code = c; items = l; }
    };
    private final ProductionLoadListener productions = new ProductionLoadListener() {
        public void onLoadStarted() { }
        public void onLoadFinished(String c, List<Production> l) { code = c; items = l; }
    };

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        // Cleared even when a test never set them, so proxy settings left by the error test cannot
        // route the next test's requests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Results are reset first, so a task that never calls its listener leaves null behind instead
     * of the previous task's values. get blocks until the background work is done, and idling the
     * main looper then runs what the task posted back to the main thread, where the listener is
     * called; without that step code would still be null.
     */
    private void run(AsyncTask<String, Void, String> task) throws Exception {
        code = null;
        items = null;
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every call must succeed with code "1", even one whose page or filter matches nothing; the
     * list it returns is then empty.
     */
    private List<String> music(String type, String value, int page, Function<Song, String> field) throws Exception {
        MusicRequest request = new MusicRequest();
        request.setType(type);
        request.setValue(value);
        request.setPage(page);
        run(new MusicSearchTask(songs, request));
        assertEquals("1", code);
        return names(field);
    }

    /**
     * The unchecked cast is only as right as the caller's choice of T: if it does not match the
     * last listener's element type, the map step throws ClassCastException.
     */
    private <T> List<String> names(Function<T, String> field) {
        @SuppressWarnings("unchecked") List<T> list = (List<T>) items;
        return list.stream().map(field).collect(Collectors.toList());
    }

    /**
     * The plain list holds 33 songs at ten a page, newest id first: page 1 runs from 33 down to
     * 24, page 2 starts at 23, page 3 ends at 4, page 4 holds the last three, and page 5 is empty.
     */
    @Test
    public void musicRequestsFilterSortAndPage() throws Exception {
        List<String> first = music("LIST_MUSIC", null, 1, Song::getId);
        assertEquals(List.of("33", "32", "31", "30", "29", "28", "27", "26", "25", "24"), first);
        assertEquals(List.of("23", "22"), music("LIST_MUSIC", null, 2, Song::getId).subList(0, 2));
        assertEquals(List.of("3", "2", "1"), music("LIST_MUSIC", null, 4, Song::getId));
        assertEquals(List.of(), music("LIST_MUSIC", null, 5, Song::getId));

        // The lower-case query still finds the title written with capitals, and it names only part
        // of that title.
        assertEquals(List.of("Don't Leave Me"), music("SEARCH_MUSIC", "don't leave", 1, Song::getTitle));
        // Sorting by views puts song 10 first and song 3 second; only those two positions are
        // pinned.
        assertEquals(List.of("10", "3"), music("SORT", "view", 1, Song::getId).subList(0, 2));
        // Duets are recognised by a " & " between the singer names; the catalogue has six of them.
        List<String> duets = music("SORT", "couple_singer", 1, Song::getSinger);
        assertEquals(6, duets.size());
        assertTrue(duets.stream().allMatch(n -> n.contains(" & ")));
        // Filtering by album id 3 returns five songs, each carrying that id.
        assertEquals(List.of("3", "3", "3", "3", "3"), music("ALBUM", "3", 1, Song::getAlbumId));
        // The check uses contains, so songs that credit this singer together with others also
        // pass.
        List<String> singers = music("SINGER", "Sokun Nisa", 1, Song::getSinger);
        assertEquals(5, singers.size());
        assertTrue(singers.stream().allMatch(n -> n.contains("Sokun Nisa")));
        // Each of the four category names, written as Unicode escapes, must return a non-empty
        // first page in which every song has exactly that category.
        for (String category : new String[]{"\u1785\u1798\u17d2\u179a\u17c0\u1784\u1796\u17c1\u1789\u1793\u17b7\u1799\u1798",
                "\u1785\u1798\u17d2\u179a\u17c0\u1784\u1789\u17b6\u1780\u17cb",
                "\u1785\u1798\u17d2\u179a\u17c0\u1784\u179f\u17c6\u178e\u17bc\u1798\u1796\u179a",
                "\u1798\u179a\u178f\u1780\u179f\u17c6\u1793\u17c0\u1784"}) {
            List<String> tab = music("CATEGORY", category, 1, Song::getCategoryName);
            assertFalse(tab.isEmpty());
            assertTrue(tab.stream().allMatch(category::equals));
        }
    }

    /**
     * An album search with empty text and "2" as its second argument gives two albums, the text
     * "moon" finds one album by Aok Sokunkanha, "sokun" matches two singers whatever their case,
     * and page 2 of all singers is already empty.
     */
    @Test
    public void gridTasksFilterAndPage() throws Exception {
        run(new AlbumSearchTask(albums, "", "2", 1));
        assertEquals("1", code);
        assertEquals(List.of("Rainy Season", "Mekong Breeze"), this.<Album>names(Album::getName));
        run(new AlbumSearchTask(albums, "moon", "", 1));
        assertEquals(List.of("Aok Sokunkanha"), this.<Album>names(Album::getArtist));

        run(new SingerSearchTask(singers, "sokun", 1));
        assertEquals(List.of("Sokun Nisa", "Aok Sokunkanha"), this.<Artist>names(Artist::getName));
        run(new SingerSearchTask(singers, "", 2));
        // Joining the two values checks code and list in one assert: "1" plus an empty list reads
        // "1[]", while a null list would read "1null".
        assertEquals("1" + List.of(), code + items);

        run(new CategorySearchTask(categories, 1, ""));
        // All eight categories fit on the first page.
        assertEquals(8, items.size());

        run(new ProductionSearchTask(productions, 1, "ton"));
        assertEquals(List.of("Tonle Music"), this.<Production>names(Production::getName));
    }

    @Test
    public void searchTextIsSentWholeWithItsSpacesAndAmpersands() throws Exception {
        // Nothing is named so; cut at its '&', each text would find what its first part names.
        assertEquals(List.of(), music("SEARCH_MUSIC", "Rock & Roll", 1, Song::getTitle));
        assertEquals(List.of(), music("SINGER", "Pen Ran & Friends", 1, Song::getTitle));
        assertEquals(List.of(), music("CATEGORY", "Pop & Rock", 1, Song::getTitle));
        // Each grid task must also succeed with an empty list, which holds only if its text
        // reached the server without being split.
        for (AsyncTask<String, Void, String> task : List.of(new SingerSearchTask(singers, "Sokun & Nisa", 1),
                new AlbumSearchTask(albums, "City & Moon", "", 1), new CategorySearchTask(categories, 1, "Rock & Pop"),
                new ProductionSearchTask(productions, 1, "Tonle & Bayon"))) {
            run(task);
            assertEquals("1" + List.of(), code + items);
        }
    }

    /**
     * The music task reports "-1" when it cannot connect, while the four grid tasks each report
     * "0"; joined in order, their codes read "0000".
     */
    @Test
    public void serverThatDoesNotAnswerGivesTheErrorCode() throws Exception {
        // The port is read before stopping, so the proxy properties set below point at that port,
        // where nothing answers any more.
        String port = String.valueOf(server.port());
        server.stop();
        server = null;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        MusicRequest request = new MusicRequest();
        request.setType("LIST_MUSIC");
        run(new MusicSearchTask(songs, request));
        assertEquals("-1", code);
        String codes = "";
        for (AsyncTask<String, Void, String> task : List.of(new AlbumSearchTask(albums, "", "", 1),
                new SingerSearchTask(singers, "", 1), new CategorySearchTask(categories, 1, ""),
                new ProductionSearchTask(productions, 1, ""))) {
            run(task);
            codes += code;
        }
        assertEquals("0000", codes);
    }

    /**
     * Sends a suggestion built by UiHelper, checks the reported "1" and what the server stored,
     * then raises the view and download counts of song 5.
     */
    @Test
    public void suggestionIsStoredAndCountsRise() throws Exception {
        // A one-element array lets the anonymous callback store its result, since a captured local
        // must stay effectively final.
        String[] result = new String[1];
        run(new SuggestionTask(new SuggestionCallback() {
            public void onLoadStarted() { }
            public void onLoadFinished(String r) { result[0] = r; }
        }, new UiHelper(RuntimeEnvironment.getApplication())
                .buildSuggestionParams("Dara", "Angkor Rain", "Pen Ran", "Please add it")));
        assertEquals("1", result[0]);
        assertEquals("Angkor Rain", server.suggestions().get(0).get("title"));
        assertEquals("Please add it", server.suggestions().get(0).get("description"));

        // The counts are read first, so the check is a rise of exactly one over whatever song 5
        // already had.
        int views = server.views("5"), downloads = server.downloads("5");
        run(new ViewCountTask("5"));
        run(new DownloadCountTask("5"));
        assertEquals(views + 1, server.views("5"));
        assertEquals(downloads + 1, server.downloads("5"));
    }
}
