/*
 * Shows MainActivity's interstitial ad as soon as a load completes, reaching it through the
 * activity reference passed in.
 */
package com.dornelia.khmersong;

import com.google.android.gms.ads.AdListener;

/**
 * Only onAdLoaded() acts. The other callbacks are left empty.
 */
class MainAdListener extends AdListener {

  final MainActivity activity;

  MainAdListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdFailedToLoad(int error) {

  }

  @Override
  public void onAdLoaded() {
    // Showing is skipped unless the ad reports itself loaded.
    if (activity.interstitialAd.isLoaded()) {
      activity.interstitialAd.show();
    }
  }

  @Override
  public void onAdClosed() {

  }

  @Override
  public void onAdLeftApplication() {

  }

  @Override
  public void onAdOpened() {

  }

  @Override
  public void onAdClicked() {

  }
}
