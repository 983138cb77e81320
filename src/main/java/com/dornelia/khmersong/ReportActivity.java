/*
 * Shows a report form for the song at AppState.currentPosition in AppState.songList, with its
 * image, view and download counts, title, duration and category, plus a text box and a submit
 * button. onCreate reads the song once, fills the views and wires the button. On submit, blank
 * text shows a toast. Otherwise, only when AppState.isPlaying is set, checkInternetConnection runs
 * and shows a toast if no network is available.
 */
package com.dornelia.khmersong;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.model.Song;

import com.dornelia.utils.AppState;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ReportActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView ivSong;
    TextView tvSongViews, tvSongDownloads, tvSongName, tvSongDuration, tvSongAvgRate, tvSongCategory;
    Button btnSubmit;
    EditText etReport;

    ProgressDialog progressDialog;

    UiHelper uiHelper;

    Song song;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The list and index must be set before this activity starts; an index outside the list
        // makes get throw.
        song = AppState.songList.get(AppState.currentPosition);

        uiHelper = new UiHelper(this);
        uiHelper.applyWindowStyle(getWindow());
        uiHelper.applySoftInputResize(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSubmit = findViewById(R.id.button_report_submit);
        etReport = findViewById(R.id.et_report);

        tvSongViews = findViewById(R.id.tv_report_song_views);
        tvSongDownloads = findViewById(R.id.tv_report_song_downloads);
        tvSongName = findViewById(R.id.tv_report_song_name);
        tvSongDuration = findViewById(R.id.tv_report_song_duration);
        tvSongAvgRate = findViewById(R.id.tv_report_song_avg_rate);
        tvSongCategory = findViewById(R.id.tv_report_song_cat);
        ivSong = findViewById(R.id.iv_report_song);
        RatingBar ratingBar = findViewById(R.id.rb_report_song);

        btnSubmit.setBackground(uiHelper.createBackground(getResources().getColor(R.color.colorPrimary)));
        // Counts are stored as strings. parseDouble throws NumberFormatException on a non-numeric
        // value and NullPointerException on null, before formatCount sees the number.
        tvSongViews.setText(uiHelper.formatCount(Double.parseDouble(song.getViews())));
        tvSongDownloads.setText(uiHelper.formatCount(Double.parseDouble(song.getDownloads())));
        tvSongName.setText(song.getTitle());
        tvSongDuration.setText(song.getDuration());
        RequestCreator picassoRequest = Picasso.get().load(song.getImage());
        // If the image fails to load, the placeholder is shown. The null callback means the
        // outcome is not reported back.
        picassoRequest.error(R.drawable.placeholder_song);
        picassoRequest.into(ivSong, null);
        tvSongAvgRate.setTypeface(tvSongAvgRate.getTypeface(), Typeface.BOLD);
        // A null category name falls back to getCategoryFallback.
        if (song.getCategoryName() != null)
            tvSongCategory.setText(song.getCategoryName());
        else
            tvSongCategory.setText(song.getCategoryFallback());


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because of trim, whitespace-only input counts as empty and gets the enter_report
                // toast.
                if (etReport.getText().toString().trim().isEmpty())
                    Toast.makeText(ReportActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                else {
                    if (AppState.isPlaying)
                        checkInternetConnection();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, while the return value still comes
        // from the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkInternetConnection() {
        // Only the no-network case gets a reaction, a short toast; with a connection the method
        // returns without doing anything.
        if (!uiHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }
}
