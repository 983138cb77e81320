// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK is not served to this build).
// Ads never fill: loadAd reports onAdFailedToLoad on the main looper and isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The SDK throws here if no ad unit ID was set; this stub doesn't.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.postNoFill();
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
