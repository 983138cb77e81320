// Stand-in for the Google Mobile Ads SDK's MobileAds (the SDK is not served to this build).
// It only records that the app initialised it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /** The app id and the settings (unused here) are accepted as the SDK takes them. */
    public static void initialize(Context context, String appId, Object settings) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
