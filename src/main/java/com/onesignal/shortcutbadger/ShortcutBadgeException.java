package com.onesignal.u0;

/**
 * Checked exception that carries a message and, in the second form, the exception that caused it.
 */
public class b_2 extends Exception
{
    public b_2(final String message)
    {
        super(message);
    }

    public b_2(final String message, final Exception exception)
    {
        super(message, exception);
    }
}
