/*
 * Lets a caller learn when the consent form has closed.
 */
package app.core.interfaces;

public interface ConsentListener {
    void onConsentFormClosed();
}
