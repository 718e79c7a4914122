package com.mellania.populerterlengkap2020;

import android.widget.Toast;

final class Audioplayer_1581088526_5172d5c30c$19 implements Runnable {
	final Audioplayer_1581088526_5172d5c30c owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audioplayer_1581088526_5172d5c30c$19(Audioplayer_1581088526_5172d5c30c owner) {
		this.owner = owner;
	}
}
