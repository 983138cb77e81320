package com.dornelia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dornelia.khmersong.services.PlayerService;

/**
 * Handles media-button broadcasts by asking PlayerService to toggle playback.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		Toast.makeText(c, "Received!", Toast.LENGTH_SHORT).show();

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;

		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) return;


		// Only key-down toggles, so one press doesn't toggle twice; nothing is sent while no
		// PlayerService instance exists.
		if (event.getAction() == KeyEvent.ACTION_DOWN && PlayerService.getInstance() != null) {
				Intent i = new Intent(c, PlayerService.class);
				i.setAction("action.ACTION_TOGGLE");
				c.startService(i);
		}
		// Reached for key-up too, so lower-priority receivers never get either half of the press.
		abortBroadcast();
	}
}
