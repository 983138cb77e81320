/*
 * Loads and shows the GDPR form from the Google consent SDK and reports when it closes through a
 * ConsentListener. The constructor stores the context and listener. showConsentForm builds a form
 * that offers personalized and non-personalized ads and starts loading it; the form then shows
 * itself from the loaded callback. isEeaUser reads only the SDK's debug geography setting.
 */
package com.dornelia.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.dornelia.khmersong.R;
import app.core.interfaces.ConsentListener;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private ConsentForm consentForm;
    private Context context;
    private ConsentListener listener;

    public ConsentManager(Context context, ConsentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // =======================================================================================
    // === Public Methods  ==========================================================
    // =======================================================================================
    /**
     * Checks whether the consent debug geography is set to the EEA
     * @return true if it is the EEA
     */
    public Boolean isEeaUser(){
        // Compares against the debug geography, not a detected location, so it returns true only
        // when the debug setting is EEA.
        return ConsentInformation.getInstance(context).getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    /**
     * Function to show GDPR consent form
     */
    public void showConsentForm(){
        URL privacyUrl = null;
        try {
            // If the string is not a valid URL, the exception is only printed and privacyUrl stays
            // null, and that null is what the builder receives.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (consentForm != null){
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d("consentStatus_form", consentStatus.toString());
                        // Only this callback notifies the listener; a load error is just logged,
                        // so the listener hears nothing when the form fails.
                        listener.onConsentFormClosed();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d("errorDescription", errorDescription);
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }
                })

                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Must run after build has assigned the field, because the loaded callback shows the form
        // through consentForm.
        consentForm.load();

    }





}
