// Stand-in for the Google ads consent library's ConsentStatus (the library is not served to this build).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
