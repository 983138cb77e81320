/*
 * Drives MainActivity under Robolectric through the popup menus of a song row and of the player
 * panel, and checks the Intents and dialogs each menu item produces. Both tests open the All songs
 * screen and tap a row using the static open, tap and pick helpers from PlayerTest. They then read
 * the tapped song back from AppState.songList by the same index. Each menu is opened again before
 * every pick, and the started Intents are taken from the activity's shadow queue in the order they
 * were launched.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.PlayerTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MusicRequest;
import app.model.Song;

import com.dornelia.utils.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A song row's menu and the player panel's menu. */
@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void rowMenuOpensTheAlbumAndTheArtistAndShares() {
        // setup() takes the activity through create, start and resume, so its drawer and views
        // exist before open picks the All songs entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        tap(all, 0);
        // Row 0 is compared with AppState.songList.get(0), so the test relies on the tap having
        // filled that list in row order.
        Song song = AppState.songList.get(0);
        // getChildAt(0) is the first attached row view; its option icon opens that row's popup.
        pick(all.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_album);
        // The album page must receive a MusicRequest under "item_key" whose value is the song's
        // album id, not the album's name.
        MusicRequest album = (MusicRequest) shadowOf(main).getNextStartedActivity().getSerializableExtra("item_key");
        assertEquals(song.getAlbumId(), album.getValue());
        pick(all.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_artist);
        // getNextStartedActivity pops Intents in launch order, so each pick is checked before the
        // next one; otherwise the assertions would read the wrong Intent.
        Intent artist = shadowOf(main).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(song.getSinger(), ((MusicRequest) artist.getSerializableExtra("item_key")).getValue());
        pick(all.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_share);
        // Sharing is wrapped in a chooser, and the ACTION_SEND Intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(song.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void panelMenuShowsTheDescriptionAndReportsTheSong() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 2 is tapped so that the panel's menu must act on the tapped song rather than on
        // the first row.
        tap(open(main, R.id.nav_allsongs, R.id.recycler_view), 2);
        Song song = AppState.songList.get(2);
        pick(main.findViewById(R.id.btn_panel_more), R.id.popup_base_desc);
        // The description is shown as an AppCompat AlertDialog, whose body TextView has the id
        // android.R.id.message.
        AlertDialog description = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(song.getDescription(), ((TextView) description.findViewById(android.R.id.message)).getText().toString());
        pick(main.findViewById(R.id.btn_panel_more), R.id.popup_base_report);
        // ReportActivity is built from the Intent the report item started, so the test reads what
        // that screen shows for the song passed to it.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String shown = "";
        // Each field's text gets a trailing bar, so one assertion compares all five values in
        // their order.
        for (int id : new int[] {R.id.tv_report_song_name, R.id.tv_report_song_duration, R.id.tv_report_song_views,
                R.id.tv_report_song_downloads, R.id.tv_report_song_cat}) {
            shown += ((TextView) report.findViewById(id)).getText() + "|";
        }
        // Views and downloads are stored as strings, and the screen shows them through
        // formatCount; the expected text therefore parses them to doubles and formats them the
        // same way.
        assertEquals(song.getTitle() + "|" + song.getDuration() + "|" + report.uiHelper.formatCount(Double.parseDouble(song.getViews()))
                + "|" + report.uiHelper.formatCount(Double.parseDouble(song.getDownloads())) + "|" + song.getCategoryName() + "|", shown);
        ((EditText) report.findViewById(R.id.et_report)).setText("  ");
        // The report text is only two spaces, and it must still give the enter_report toast, so
        // the screen has to trim the text before testing whether it is empty.
        report.findViewById(R.id.button_report_submit).performClick();
        assertEquals(report.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
    }
}
