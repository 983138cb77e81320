// Stand-in for the OneSignal push SDK entry class (the SDK is not served to this build).
// It only records which application ran init.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    /** How a notification that arrives while the app is open is displayed. */
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    private static Context initializedFor;

    private OneSignal() {
    }

    /** Starts the init builder. */
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** The application that ran init last, or null. */
    public static Context initializedFor() {
        return initializedFor;
    }

    /** The init builder. */
    public static final class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /** Sets the in-focus display option. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        /** Sets unsubscribe-when-notifications-are-disabled. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        /** Init: records the application it ran for. */
        public void init() {
            // Unlike the SDK, init here registers nothing and ignores the display and unsubscribe
            // settings; it only records the application.
            initializedFor = context.getApplicationContext();
        }
    }
}
