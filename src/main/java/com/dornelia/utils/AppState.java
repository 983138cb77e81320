/*
 * Holds player, library, push, consent, network and media settings as public static fields, so
 * every part of the process reads and writes one shared copy without passing an instance around.
 * Although the class implements Serializable, Java does not serialize static fields, so a
 * serialized instance carries none of this state.
 */
package com.dornelia.utils;

import android.content.Context;

import app.model.Song;

import java.io.Serializable;
import java.util.ArrayList;

public class AppState implements Serializable {
    // Player state
    public static Boolean isPlaying = false;
    public  static int currentPosition = 0;
    public static Boolean isRepeatEnabled = true;
    public static String pushAlbumId = "0";

    // Library state
    public static ArrayList<Song> songList = new ArrayList<>();
    public static String searchQuery = "";
    public static Boolean isDownloading = false;

    // App state
    public static Boolean isOffline = false;
    /**
     * Null until some code assigns it, so it must be set before anything uses it.
     */
    public static Context appContext;
    public static Boolean isNightMode = false;
    public static String pushAlbumName = "";

    // Push and consent state
    public static Boolean isFromPush = false;
    public static Boolean isConsentGiven = false;

    // Notification states
    public static Boolean isNotificationEnabled = true;
    public static Boolean isSleepTimerActive = false;

    // Downloads states
    public static String cacheLimit = "30";

    // Filter states
    public static String sortOrder = "0";
    public static String pushCategoryId = "0";
    /**
     * Unlike the other flags this one has no initial value, so it stays null until assigned, and
     * unboxing it before then throws NullPointerException.
     */
    public static Boolean isFromNotification;


    // Push states
    public static String pushCategoryName = "";
    public static String pushSingerId = "0";

    // Push and network state
    public static String pushSingerName = "";
    public static int timeoutMillis = 35000;  // Default to 35 seconds
    public static int retryCount = 0;         // Default to 0 retries
    public static int maxItemCount = 12;

    // Media state
    public static Boolean isSoundEnabled = true;
    public static Boolean isAutoPlay = true;
    public static Boolean isWifiOnly = true;
    public static Boolean isVibrateEnabled = true;

}
