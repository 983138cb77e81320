/*
 * Shows the settings screen with its own toolbar and back arrow; tapping the about row starts
 * AboutActivity.
 */
package com.dornelia.khmersong;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornelia.utils.UiHelper;

/**
 * Settings screen; its one row opens AboutActivity.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Colours the status bar like the main screens before the toolbar is set up.
        new UiHelper(this).applyWindowStyle(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.nav_title_settings));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.tv_setting_about).setOnClickListener(v ->
                startActivity(new Intent(this, AboutActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item handled, so the superclass is not asked.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
