package com.mellania.populerterlengkap2020;

import android.widget.Toast;

/**
 * Error path: dismisses dialog 3 and shows a toast.
 */
final class Audioplayer_1581088526_cd48054eb1$19 implements Runnable {
	final Audioplayer_1581088526_cd48054eb1 outer;

	Audioplayer_1581088526_cd48054eb1$19(Audioplayer_1581088526_cd48054eb1 outer) {
		this.outer = outer;
	}

	/**
	 * Playback, the player and track fields are left as they were.
	 */
	@Override
	public final void run() {
		// Clean up.
		this.outer.removeDialog(3);

        // Report error.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
