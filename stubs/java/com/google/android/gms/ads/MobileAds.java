// Stand-in for the Google Mobile Ads SDK's MobileAds (the SDK is not served to this build).
// It only records which application initialised it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static Context initializedFor;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initializedFor = context.getApplicationContext();
    }

    /** The app id and the settings (unused here) are accepted as the SDK takes them. */
    public static void initialize(Context context, String appId, Object settings) {
        initialize(context);
    }

    /** The application that initialised the SDK last, or null. */
    public static Context initializedFor() {
        return initializedFor;
    }
}
