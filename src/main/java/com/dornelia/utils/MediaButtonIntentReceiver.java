package com.dornelia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dornelia.khmersong.services.PlayerService;

/**
 * Handles media-button broadcasts by asking PlayerService to toggle or stop playback.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		Toast.makeText(c, "Received!", Toast.LENGTH_SHORT).show();

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;

		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) return;


		// The play/pause keys toggle and the stop key stops. The service has no next or previous,
		// so other keys send nothing.
		String action = null;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				action = PlayerService.ACTION_TOGGLE;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// These name the state wanted, so they toggle only from the other state.
				if (PlayerService.isPlaying() == (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)) action = PlayerService.ACTION_TOGGLE;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = PlayerService.ACTION_STOP;
				break;
		}
		// Only the first key-down of a press acts, so neither the key-up nor the repeats of a held
		// key act again; nothing is sent while no PlayerService instance exists.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && action != null && PlayerService.getInstance() != null) {
				Intent i = new Intent(c, PlayerService.class);
				i.setAction(action);
				c.startService(i);
		}
		// Reached for key-up too, so lower-priority receivers never get either half of the press.
		abortBroadcast();
	}
}
