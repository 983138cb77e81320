/*
 * Gives badge code a single checked failure type; the two-argument form keeps the lower-level
 * exception as the cause.
 */
package com.onesignal.shortcutbadger;

/**
 * Checked exception that carries a message and, in the second form, the exception that caused it.
 */
public class ShortcutBadgeException extends Exception
{
    public ShortcutBadgeException(final String message)
    {
        super(message);
    }

    public ShortcutBadgeException(final String message, final Exception exception)
    {
        super(message, exception);
    }
}
