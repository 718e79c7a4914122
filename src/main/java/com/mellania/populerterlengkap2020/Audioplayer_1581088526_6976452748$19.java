package com.mellania.populerterlengkap2020;

import android.widget.Toast;

final class Audioplayer_1581088526_6976452748$19 implements Runnable {

	Audioplayer_1581088526_6976452748$19(Audioplayer_1581088526_6976452748 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast. None of the info fields or the showing flag are
		// changed.
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1581088526_6976452748 audioplayer;
}
