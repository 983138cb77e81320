/*
 * Holds the helpers the library tests share, along with the playback tests. A tap on a list row is
 * followed step by step: the row sends a play intent, tap() builds the player service and delivers
 * that intent, and playing() maps the player's data source back to a queue title. Later panel
 * clicks and media-key broadcasts send more intents, and run() hands each one to the same service,
 * so every service step is driven explicitly and in order.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.CatalogRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playing a song as a user starts it: a tap on a list row, then the panel, the media key and the service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    /**
     * Runs the main looper's due tasks without moving its clock, so delayed work stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen shown to finish loading, picks a drawer item of MainActivity and returns the view of the screen it shows. */
    static View screen(MainActivity main, int navId) {
        // Settling first stops the previous screen's late answers from arriving after the switch.
        CatalogRule.settle();
        main.navigationView.getMenu().performIdentifierAction(navId, 0);
        idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The fragment added last is taken as the one the drawer item showed.
        return shown.get(shown.size() - 1).getView();
    }

    /** Waits until the list has rows and lays them out. */
    static RecyclerView rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A fixed layout of 1000 by 3000 makes the list create row views, which getChildAt needs;
        // rows below that height get no child view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    static RecyclerView open(MainActivity main, int navId, int listId) {
        return rows(screen(main, navId).findViewById(listId));
    }

    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    /** Types a query in the screen's search box and waits for the list to show `count` rows. */
    static void search(Toolbar toolbar, RecyclerView list, String query, int count) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search_home);
        // The search view accepts a query only once expanded; setQuery with true also submits it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // Filtering may finish only after posted work runs, so the wait runs the looper until the
        // count matches, and then the rows are laid out again.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        rows(list);
    }

    /** Opens the popup menu of a button and picks an item of it as a user would. */
    static void pick(View button, int itemId) {
        button.performClick();
        idle();
        // The latest popup window's content lists the menu's items; every item with the given id
        // is clicked, and none is clicked when no item matches.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        }
        idle();
    }

    /** Taps a row and runs the service with the intent the screen sent; returns the service. */
    static PlayerService tap(RecyclerView list, int row) {
        // Every media source reports a duration of 60000 ms and no preparation delay, so the
        // player can prepare any song's URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        list.getChildAt(row).performClick();
        // Robolectric records started services without running them, so the service is built here
        // and given the same intent; each call makes a new instance.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, intent.getAction());
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().get();
        // Every delivery uses flags 0 and start id 1.
        service.onStartCommand(intent, 0, 1);
        idle();
        return service;
    }

    /** The title of the song of the queue that the player plays. */
    static String playing() {
        for (Song song : AppState.songList) {
            // Data sources are compared rather than titles, so the match is against the URL the
            // player was given; null is returned when no queue song matches.
            if (DataSource.toDataSource(song.getUrl()).equals(shadowOf(PlayerService.player).getDataSource())) return song.getTitle();
        }
        return null;
    }

    /** Runs the next intent sent to the service; returns its action. */
    static String run(PlayerService service) {
        // Takes the next recorded service intent, so intents are consumed in the order they were
        // sent and each step must have sent its own.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        idle();
        return intent.getAction();
    }

    @Test
    public void tapPlaysTheSongShowsItAndCountsTheView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = open(main, R.id.nav_allsongs, R.id.recycler_view);
        tap(list, 1);
        assertTrue(PlayerService.isPlaying() && AppState.isPlaying);
        assertEquals(title(list, 1), playing());
        String id = AppState.songList.get(1).getId();
        int views = Integer.parseInt(AppState.songList.get(1).getViews());
        // The view is reported in the background; the server's count must end up one above the
        // count the list showed.
        waitFor(() -> catalog.server.views(id) == views + 1);
        // Lays the list out again so the rows reflect the playing state.
        rows(list);
        EqualizerView eq = list.getChildAt(1).findViewById(R.id.equalizer_view);
        assertTrue(eq.getVisibility() == View.VISIBLE && eq.isAnimating());
        // Only the playing row shows its equalizer.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(title(list, 1), ((TextView) main.findViewById(R.id.tv_panel_title)).getText().toString());
    }

    @Test
    public void panelAndMediaKeyToggleAndLeavingWhilePausedStops() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PlayerService service = tap(open(controller.get(), R.id.nav_allsongs, R.id.recycler_view), 0);
        controller.get().findViewById(R.id.btn_panel_play).performClick();
        assertEquals(PlayerService.ACTION_TOGGLE, run(service));
        assertFalse(PlayerService.isPlaying() || AppState.isPlaying);
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The media key arrives as an ordered broadcast and must send a toggle, just as the panel
        // button does.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(key, null);
        idle();
        assertEquals(PlayerService.ACTION_TOGGLE, run(service));
        assertTrue(PlayerService.isPlaying() && AppState.isPlaying);
        // Pauses again, so the activity is destroyed while paused, which must send a stop.
        controller.get().findViewById(R.id.btn_panel_play).performClick();
        run(service);
        controller.pause().stop().destroy();
        assertEquals(PlayerService.ACTION_STOP, run(service));
        assertFalse(PlayerService.isPlaying() || AppState.isPlaying);
    }

    static void key(int action, int code, int repeat) {
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, action, code, repeat)), null);
        idle();
    }

    @Test
    public void mediaKeysActOncePerPressPauseAndStopAsNamedAndOthersLeavePlaybackAlone() {
        PlayerService service = tap(open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_allsongs, R.id.recycler_view), 0);
        // None of these may send an intent: next, previous, play while already playing, a repeated
        // play/pause and a key release.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(PlayerService.isPlaying());
        // Pause sends a toggle, and the playing service answers it by pausing.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
        assertEquals(PlayerService.ACTION_TOGGLE, run(service));
        assertFalse(PlayerService.isPlaying());
        // Stop sends a stop, which leaves both the service and AppState not playing.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        assertEquals(PlayerService.ACTION_STOP, run(service));
        assertFalse(PlayerService.isPlaying() || AppState.isPlaying);
    }
}
