/*
 * Closes dialog 3 on the outer activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mellania.populerterlengkap2020;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	final Audioplayer_1581088526_ae7fcbc916 outer;
	TrackInfoErrorTask(Audioplayer_1581088526_ae7fcbc916 outer) {
		this.outer = outer;
	}
}
