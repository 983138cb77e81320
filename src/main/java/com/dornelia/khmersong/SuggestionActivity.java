/*
 * Collects a song suggestion (name, title, artist, description) and sends it through
 * SuggestionTask. The submit button requires title and description. submitSuggestion then checks
 * the network, builds the parameters with UiHelper.buildSuggestionParams and runs the task with a
 * callback. That callback shows the shared progress dialog at start and dismisses it at finish;
 * only a result of "1" clears the four fields and shows the success dialog.
 */
package com.dornelia.khmersong;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listener.SuggestionCallback;
import app.network.SuggestionTask;

import com.dornelia.utils.UiHelper;

public class SuggestionActivity extends AppCompatActivity {

    private EditText nameInput, titleInput, artistInput, descriptionInput;
    private UiHelper themeHelper;
    private ProgressDialog progressDialog;

    /**
     * The OK listener does nothing; AlertDialog closes itself when a button is pressed.
     */
    private void showSuccessDialog(String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(description);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggestion);

        themeHelper = new UiHelper(this);
        themeHelper.applyWindowStyle(getWindow());
        themeHelper.applySoftInputHidden(getWindow());

        // Created once; shown in onLoadStarted and dismissed in onLoadFinished of each submission.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        Button submitButton;

        Toolbar toolbar_sugg = findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar_sugg);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = findViewById(R.id.button_sugg_submit);
        nameInput = findViewById(R.id.et_name);
        titleInput = findViewById(R.id.et_title);
        artistInput = findViewById(R.id.et_artist);
        descriptionInput = findViewById(R.id.et_description);

        // colorPrimary is turned into a drawable by UiHelper.createBackground for the button.
        submitButton.setBackground(themeHelper.createBackground(getResources().getColor(R.color.colorPrimary)));

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only title and description are required; name and artist may stay empty. The
                // checks run in order, so with both empty only the title toast shows.
                if (titleInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_title),
                            Toast.LENGTH_SHORT).show();
                } else if (descriptionInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_desc),
                            Toast.LENGTH_SHORT).show();
                } else {
                    submitSuggestion();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void submitSuggestion() {
        if (themeHelper.isNetworkAvailable()) {
            // All four field values are read when submit is pressed, before the task runs, so
            // later edits do not change what is sent.
            new SuggestionTask(new SuggestionCallback() {
                @Override
                public void onLoadStarted() {
                    progressDialog.show();
                }

                @Override
                public void onLoadFinished(String result) {
                    progressDialog.dismiss();

                    // Any other result leaves the fields filled, so the user can send again
                    // without retyping.
                    if (result.equals("1")) {
                        nameInput.setText("");
                        titleInput.setText("");
                        artistInput.setText("");
                        descriptionInput.setText("");
                        showSuccessDialog(getResources().getString(R.string.suggestion_completed));
                    }
                }
            }, themeHelper.buildSuggestionParams(nameInput.getText().toString(),
                    titleInput.getText().toString(),
                    artistInput.getText().toString(),
                    descriptionInput.getText().toString())).execute();
        } else {
            // Without network no task runs and the progress dialog is not shown.
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
