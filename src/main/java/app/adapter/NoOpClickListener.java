/*
 * Provides a shared dialog click handler with no effect. The private constructor leaves INSTANCE
 * as the only object.
 */
package app.adapter;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  private NoOpClickListener() {}

  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
