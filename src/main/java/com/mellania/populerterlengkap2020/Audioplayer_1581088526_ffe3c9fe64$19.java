package com.mellania.populerterlengkap2020;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a toast. trackInfoReady is left unchanged.
 */
final class Audioplayer_1581088526_ffe3c9fe64$19
	implements Runnable {
	final Audioplayer_1581088526_ffe3c9fe64 this$0;
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	 Audioplayer_1581088526_ffe3c9fe64$19(Audioplayer_1581088526_ffe3c9fe64 paramAudioplayer_1581088526_ffe3c9fe64) {
		this$0 = paramAudioplayer_1581088526_ffe3c9fe64;
	}
}
