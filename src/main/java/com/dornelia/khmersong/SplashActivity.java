/*
 * Shows a full-screen splash and, 200 ms after onCreate, opens either SongDetailActivity for a
 * push or MainActivity. When the first-open preference is false, onCreate copies the push flags
 * from the launch intent into AppState. openNextScreen later reads AppState's push ids and wraps
 * the chosen one in a MusicRequest for the detail screen. The delayed post runs only after
 * onCreate returns, so the flags are in place before routing.
 */
package com.dornelia.khmersong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.model.MusicRequest;

import com.dornelia.utils.AppState;
import com.dornelia.utils.PreferenceStore;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

public class SplashActivity extends AppCompatActivity {

    PreferenceStore prefs;

    private void openNextScreen() {
        Intent intent ;
        // Checked in order: the first of pushCategoryId, pushSingerId and pushAlbumId that is not "0"
        // wins, and only when isFromPush is true. Otherwise MainActivity opens.
        if (AppState.isFromPush && !AppState.pushCategoryId.equals("0")) {
            intent = new Intent(this, SongDetailActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.categories));
            intent.putExtra("id", AppState.pushCategoryId);
            intent.putExtra("name", AppState.pushCategoryName);
            // Category and singer requests use the name as value, while the album request below
            // uses the album id, e.g. id "12" and name "Best" give value "12".
            intent.putExtra("item_key", pushRequest("CATEGORY", AppState.pushCategoryName, AppState.pushCategoryName));
        }else if (AppState.isFromPush && !AppState.pushSingerId.equals("0")) {
            intent = new Intent(this, SongDetailActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.artist));
            intent.putExtra("id", AppState.pushSingerId);
            intent.putExtra("name", AppState.pushSingerName);
            intent.putExtra("item_key", pushRequest("SINGER", AppState.pushSingerName, AppState.pushSingerName));
        }else if (AppState.isFromPush && !AppState.pushAlbumId.equals("0")) {
            intent = new Intent(this, SongDetailActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.albums));
            intent.putExtra("id", AppState.pushAlbumId);
            intent.putExtra("name", AppState.pushAlbumName);
            intent.putExtra("item_key", pushRequest("ALBUM", AppState.pushAlbumId, AppState.pushAlbumName));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the target, and
        // finish() keeps the splash off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // SongDetailActivity lists the songs of the MusicRequest it finds under "item_key".
    private MusicRequest pushRequest(String type, String value, String name) {
        MusicRequest request = new MusicRequest();
        request.setType(type);
        request.setValue(value);
        request.setName(name);
        return request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        new Handler().postDelayed(() -> {
            this.openNextScreen();
        }, 200);

        new UiHelper(this);
        prefs = new PreferenceStore(this);

        new SongDatabaseHelper(this);
        // On a first open the push flags are not read from the intent, so AppState keeps whatever
        // values it already had.
        if (!prefs.getFirstOpen()) {
            // getExtras() returns null for an intent without extras; the catch then treats the
            // launch as not from a push.
            try {
                AppState.isFromPush = getIntent().getExtras().getBoolean("ispushnoti", false);
            }catch (Exception e){
                AppState.isFromPush = false;
            }
            try {
                AppState.isFromNotification = getIntent().getExtras().getBoolean("isnoti", false);
            }catch (Exception e){
                AppState.isFromNotification = false;
            }
        }
    }

    /**
     * FULLSCREEN hides the status bar for the splash.
     */
    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
