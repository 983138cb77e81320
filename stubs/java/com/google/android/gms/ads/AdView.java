// Stand-in for the Google Mobile Ads SDK's banner AdView (the SDK is not served to this build).
// Ads never fill: the view stays empty and a set listener hears onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Skips the SDK's required check for ad size and unit ID.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.postNoFill();
        }
    }
}
