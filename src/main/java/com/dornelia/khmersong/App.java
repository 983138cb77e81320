/*
 * Runs once per process before any activity. It stores the application context for static access,
 * installs an empty StrictMode VM policy, and initialises push notifications, the song database,
 * mobile ads and the Picasso singleton.
 */
package com.dornelia.khmersong;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.dornelia.utils.SongDatabaseHelper;
import com.squareup.picasso.Picasso;

public class App extends Application {

  private static Context appContext;

  /**
   * Returns null until onCreate has run.
   */
  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();

    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

    OneSignal.startInit(this)
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
        .unsubscribeWhenNotificationsAreDisabled(true)
        .init();

    SongDatabaseHelper database = new SongDatabaseHelper(getApplicationContext());
    // The helper's onCreate is run on its writable database at every app start.
    database.onCreate(database.getWritableDatabase());

    MobileAds.initialize(getApplicationContext());

    // Picasso gets its context from a manifest provider Robolectric never creates; an existing singleton stays.
    try {
      Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    } catch (IllegalStateException alreadySet) {
    }
  }

}
