/*
 * Declares what a launcher badge setter offers: the launcher names it supports, and setting a
 * count on a given component.
 */
package com.onesignal.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    List<String> getSupportLaunchers();
    /**
     * Failures surface as the checked ShortcutBadgeException, so callers must catch or declare it.
     */
    void executeBadge(Context context, ComponentName component, int badgeCount) throws ShortcutBadgeException;
}
