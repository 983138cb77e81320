/*
 * Boots the app under Robolectric and checks its shell as a user meets it. The tests cover SDK
 * initialisation, the local database tables, a notification that opens a category, drawer
 * navigation, the order in which Back unwinds open state, and the consent form's effect on the
 * banner. The tests share the static AppState push fields and the consent debug geography, so the
 * @After method restores both. The helpers main, settle and pick drive the main looper and the
 * drawer and panel animations, so every assertion sees a finished state rather than one caught
 * mid-slide.
 */
package com.dornelia.khmersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.browse.*;
import app.model.Song;

import com.dornelia.utils.AppState;
import com.dornelia.utils.PreferenceStore;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The app's shell as a user meets it: start, drawer, Back, consent and ads. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Rule public CatalogRule catalog = new CatalogRule();
    /**
     * Robolectric's application, used both for the SDK checks and for locating the database file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The AppState fields are static and ConsentInformation is held per application. Without this
     * reset, a push set in one test would reroute SplashActivity in the next, and a forced
     * geography would show or hide the consent form there.
     */
    @After
    public void resetPushAndConsent() {
        AppState.isFromPush = false;
        AppState.pushCategoryId = "0";
        AppState.pushCategoryName = "";
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, so the dialogs and fragments
        // it queues exist before a test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // Runs the drawer's and the player panel's slide animations to their end.
    private static void settle(MainActivity main) {
        // Sixty frames of 16 ms cover about one second; each pass lets both layouts advance their
        // scrollers and moves the looper's clock on.
        for (int i = 0; i < 60; i++) {
            main.findViewById(R.id.drawer_layout).computeScroll();
            main.slidingPanel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static boolean drawerOpen(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    // Waits for the screen shown to finish loading, as a user does, then picks the drawer item.
    private static void pick(MainActivity main, int item) {
        // Settling first keeps the previous screen's load from landing after the next item
        // replaces it. The drawer is then opened without animation, so the later check that the
        // pick closed it does not race an opening slide.
        CatalogRule.settle();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // performIdentifierAction goes through the menu's own item handling, as a tap in the
        // navigation view would.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        settle(main);
    }

    @Test
    public void appInitialisesAndPushedCategoryOpensItsSongs() {
        // Both SDKs must report the application itself as the context they were initialised with.
        assertSame(app, OneSignal.initializedFor());
        assertSame(app, MobileAds.initializedFor());
        Set<String> tables = new HashSet<>();
        // The database file is opened read-only by its name to check the schema created at
        // startup, without going through the app's helper.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seakhmersong.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // The check uses containsAll rather than equals, so tables that Android adds on its own,
        // such as android_metadata, do not fail the test.
        assertTrue(tables.containsAll(Set.of("download", "favorites", "playlist", "playlist_offline", "playlist_song",
                "playlist_song_offline", "recent", "recent_off")));

        new PreferenceStore(app).getFirstOpen(); // opened once before the notification came
        // SplashActivity is started with ispushnoti set, and these push fields choose the category
        // it opens.
        AppState.pushCategoryId = "4";
        AppState.pushCategoryName = "មរតកសំនៀង";
        Intent fromNotification = new Intent(app, SplashActivity.class).putExtra("ispushnoti", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fromNotification).setup().get();
        // Idling 200 ms lets the splash run its delayed step; by then it must have started the
        // category screen and finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The songs load asynchronously, so the test waits for a non-empty list before asserting,
        // rather than checking a half-loaded screen.
        CatalogRule.waitFor(() -> !detail.songs.isEmpty());
        assertEquals("មរតកសំនៀង", detail.getSupportActionBar().getTitle());
        // The catalog holds six songs in category 4, and every one must carry the pushed
        // category's name.
        assertEquals(6, detail.songs.size());
        for (Song song : detail.songs) assertEquals("មរតកសំនៀង", song.getCategoryName());
    }

    @Test
    public void drawerItemsShowTheirScreensAndCloseTheDrawer() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        // Each row pairs a drawer item with the title string the action bar must show and the
        // fragment class that must fill R.id.fragment. The favourite item reuses
        // SongByCatFragment.
        Object[][] screens = {{R.id.nav_allsongs, R.string.all_songs, SongListFragment.class},
                {R.id.nav_recent, R.string.recent, RecentSongsFragment.class},
                {R.id.nav_category, R.string.categories, CategoryFragment.class},
                {R.id.nav_artist, R.string.artist, ArtistsFragment.class},
                {R.id.nav_albums, R.string.albums, AlbumsFragment.class},
                {R.id.nav_production, R.string.production, ProductionFragment.class},
                {R.id.nav_favourite, R.string.favourite, SongByCatFragment.class},
                {R.id.nav_myplaylist, R.string.myplaylist, MyPlaylistFragment.class},
                {R.id.nav_downloads, R.string.downloads, DownloadFragment.class},
                {R.id.nav_home, R.string.tab_new, DashboardFragment.class}};
        // Home comes last, so the loop also checks returning to the dashboard from another screen.
        for (Object[] screen : screens) {
            pick(main, (int) screen[0]);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertEquals(screen[2], shown.getClass());
            assertTrue(shown.isVisible());
            assertEquals(main.getString((int) screen[1]), main.getSupportActionBar().getTitle());
            assertFalse(drawerOpen(main));
        }

        // Before the package below is installed, the page opens as a plain web URI.
        pick(main, R.id.facebook_page);
        assertEquals("http://page.example/profile", shadowOf(main).getNextStartedActivity().getDataString());
        // Installing a package under this name makes the same pick switch to that app's own URI
        // scheme, which wraps the web address.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        pick(main, R.id.facebook_page);
        assertEquals("fb://facewebmodal/f?href=http://page.example/profile",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Settings and suggestions open as separate activities rather than fragments, yet the pick
        // must still close the drawer.
        pick(main, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pick(main, R.id.nav_suggest);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawerOpen(main));
    }

    @Test
    public void backClosesDrawerThenDialogThenPanelThenScreenThenAsksToExit() {
        // A song in AppState.songList gives showDescription something to show.
        AppState.songList.add(new Song().setId("33").setTitle("Sweet Memory"));
        MainActivity main = main();
        // Picking a screen from the dashboard pushes one back stack entry, which a later Back
        // pops.
        pick(main, R.id.nav_category);
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle(main);
        // The drawer, the description dialog and the expanded panel are all open now, and each
        // Back below must close only the topmost of them.
        main.showDescription();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);

        main.onBackPressed();
        settle(main);
        assertFalse(drawerOpen(main));
        assertTrue(main.dialog.isShowing());
        main.onBackPressed();
        assertFalse(main.dialog.isShowing());
        assertEquals(PanelState.EXPANDED, main.slidingPanel.getPanelState());
        main.onBackPressed();
        settle(main);
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        // After the panel collapses, the category screen is still on the back stack.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        settle(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof DashboardFragment);
        assertEquals(main.getString(R.string.dashboard), main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());

        // At the dashboard with nothing open, Back asks for confirmation instead of finishing;
        // only the positive button finishes the activity.
        main.onBackPressed();
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyEeaUserGetsConsentFormAndChoiceReloadsBanner() {
        // Outside the EEA, the consent form must not appear at all.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        MainActivity main = main();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // A one-element array lets the anonymous listener count banner load attempts; a load in
        // this environment ends in onAdFailedToLoad.
        int[] bannerLoads = {0};
        ((AdView) main.findViewById(R.id.adView)).setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerLoads[0]++;
            }
        });
        // The negative button must dismiss the form and reload the banner exactly once.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        assertEquals(1, bannerLoads[0]);
    }
}
