/*
 * Launches SplashActivity with the launcher intent, lets 200 ms of main-looper time pass, and
 * follows the intent it started into MainActivity. From there it reaches the first pager page of
 * the dashboard fragment, waits for its song rows, and checks the tab count and the first title.
 * It then prints the toolbar title, the tab labels and the visible songs, and draws the window
 * into target/screenshot.png; the native graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.dornelia.khmersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app started as the launcher starts it; also the README's start command (prints the screen, saves a PNG). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void launcherOpensDashboardWithCatalogueSongs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash must finish and start the next activity within these 200 ms of looper time,
        // or the isFinishing check fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // The intent the splash started is reused as it is, so MainActivity gets exactly what the
        // splash sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so position 0 is the first tab's page.
        RecyclerView firstTab = dashboard.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.recycler_view);
        // The songs arrive after a network load, so the test waits for rows before reading them.
        CatalogRule.waitFor(() -> firstTab.getChildCount() > 0);

        assertEquals(7, tabs.getTabCount());
        TextView firstTitle = firstTab.getChildAt(0).findViewById(R.id.tv_songlist_name);
        assertEquals("Sweet Memory", firstTitle.getText().toString()); // the catalogue's newest song

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        System.out.println(titles);
        for (int i = 0; i < firstTab.getChildCount(); i++) {
            System.out.println("Song: " + ((TextView) firstTab.getChildAt(i).findViewById(R.id.tv_songlist_name)).getText());
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so it is made absolute before it is
        // printed.
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
