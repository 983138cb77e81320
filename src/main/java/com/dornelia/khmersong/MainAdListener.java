package com.dornelia.khmersong;

import com.google.android.gms.ads.AdListener;

/**
 * Only d() acts. The other callbacks are left empty.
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
  public void d() {
    if (activity.interstitialAd.b()) {
      activity.interstitialAd.c();
    }
  }

  @Override
  public void a() {

  }

  @Override
  public void c() {

  }

  @Override
  public void e() {

  }

  @Override
  public void m() {

  }
}
