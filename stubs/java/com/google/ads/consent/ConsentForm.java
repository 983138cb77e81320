// Stand-in for the Google ads consent library's ConsentForm (the library is not served to this build).
// load() reports onConsentFormLoaded on the main looper; show() opens a plain dialog with one button per
// ads option asked for, and the choice closes it with onConsentFormClosed(status, false).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * The library reports onConsentFormError when show() runs before the form has loaded; this
     * stub opens its dialog whether or not load() ran.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("How may ads be chosen for you? Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedOption) {
            builder.setPositiveButton("Personalised", (d, which) -> close(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedOption) {
            builder.setNegativeButton("Non-personalised", (d, which) -> close(ConsentStatus.NON_PERSONALIZED));
        }
        dialog = builder.show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void close(ConsentStatus status) {
        dialog.dismiss();
        if (listener != null) {
            // The second argument is always false here, as this stub offers no ad-free option.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static final class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
