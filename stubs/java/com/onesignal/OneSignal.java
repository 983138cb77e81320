// Stand-in for the OneSignal push SDK entry class, in the shrunk form App.java calls it
// (the SDK is not served to this build). It only records which application ran init.
package com.onesignal;

import android.content.Context;

public final class M {

    /** How a notification that arrives while the app is open is displayed. */
    public enum j { None, InAppAlert, Notification }

    private static Context initializedFor;

    private M() {
    }

    /** Starts the init builder. */
    public static e_2 f(Context context) {
        return new e_2(context);
    }

    /** The application that ran init last, or null. */
    public static Context initializedFor() {
        return initializedFor;
    }

    /** The init builder. */
    public static final class e_2 {
        private j displayType = j.InAppAlert;
        private boolean unsubscribe;
        private final Context context;

        private e_2(Context context) {
            this.context = context;
        }

        /** Sets the in-focus display type. */
        public e_2 a(j displayType) {
            this.displayType = displayType;
            return this;
        }

        /** Sets unsubscribe-when-notifications-are-disabled. */
        public e_2 a(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        /** Init: records the application it ran for. */
        public void a() {
            initializedFor = context.getApplicationContext();
        }
    }
}
