// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served to this build).
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code every load reports here: the stand-in never has an ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
