/*
 * Wraps a private SharedPreferences file that holds one first-open flag, which getFirstOpen reads
 * and clears.
 */
package com.dornelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store in the app's SharedPreferences.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "khmersong_prefs";
    private static final String KEY_FIRST_OPEN = "first_open";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // True only on the very first call; every call records that the app has been opened.
    public boolean getFirstOpen() {
        // A missing key counts as a first open.
        boolean firstOpen = prefs.getBoolean(KEY_FIRST_OPEN, true);
        if (firstOpen) {
            // apply writes to disk later but updates the in-memory value at once, so a second call
            // in the same process already gets false.
            prefs.edit().putBoolean(KEY_FIRST_OPEN, false).apply();
        }
        return firstOpen;
    }
}
