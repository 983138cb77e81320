/*
 * Drives two screens as a user would. The suggestion form is submitted again and again, each time
 * with one more requirement met, and the toast that blocks each attempt is checked until a
 * connected submit reaches the server. The recorded post, the completion dialog and the emptied
 * fields are then checked. The About entry of the settings screen is followed by building the
 * activity it started and checking its text fields and the description loaded into its web view.
 */
package com.dornelia.khmersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The suggestion form, and Settings leading to About. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    @Test
    public void suggestionNeedsTitleAndDescriptionAndIsPostedOnlyOnline() {
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText title = form.findViewById(R.id.et_title), description = form.findViewById(R.id.et_description);
        View submit = form.findViewById(R.id.button_sugg_submit);
        // With both fields empty, the missing title must be reported first.
        submit.performClick();
        assertEquals(form.getString(R.string.enter_song_title), ShadowToast.getTextOfLatestToast());
        title.setText("Rain Song");
        submit.performClick();
        assertEquals(form.getString(R.string.enter_song_desc), ShadowToast.getTextOfLatestToast());
        description.setText("An old duet");

        // The current network info is kept so the same object can be restored; a null active
        // network reads as offline.
        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals(form.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        submit.performClick();
        // The post runs off the main thread and the form empties the title only afterwards, so
        // this wait marks the post as done.
        CatalogRule.waitFor(() -> title.getText().length() == 0);

        // Fields the form has no input for arrive as empty strings, and only one post is recorded,
        // so the offline attempt sent nothing.
        assertEquals(List.of(Map.of("name", "", "title", "Rain Song", "artist", "", "description", "An old duet")),
                catalog.server.suggestions());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(form.getString(R.string.suggestion_completed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", description.getText().toString());
    }

    @Test
    public void settingsOpensAboutWithTheAppsDetails() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_about).performClick();
        // Robolectric records started activities without running them, so the intent from the
        // click is used to build the About activity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // shown and texts are parallel arrays: the view at index i must display texts[i] and be
        // visible.
        int[] shown = {R.id.textView_about_appname, R.id.textView_about_appversion, R.id.textView_about_company,
                R.id.textView_about_email, R.id.textView_about_site, R.id.textView_about_contact};
        String[] texts = {"Khmer Song", "1.2.13", "Sample Apps Studio", "contact@mail.example",
                "http://page.example/profile", "+10000000000"};
        for (int i = 0; i < shown.length; i++) {
            TextView view = about.findViewById(shown[i]);
            assertEquals(texts[i], view.getText().toString());
            assertTrue(view.isShown());
        }
        WebView description = about.findViewById(R.id.webView);
        // The description is loaded as HTML data, so the check looks for the app_desc string
        // inside it.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains(about.getString(R.string.app_desc)));
    }
}
