// Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not served to this build).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    // Ads never fill: every load ends with this, on the main looper.
    void postNoFill() {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
