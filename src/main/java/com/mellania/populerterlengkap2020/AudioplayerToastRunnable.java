/*
 * Dismisses the player's dialog with id 3 and shows a long toast saying track information could
 * not be fetched; it keeps only the player reference.
 */
package com.mellania.populerterlengkap2020;

import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable
{
	private final Audioplayer_1581088526_a84602376b owner;

	AudioplayerToastRunnable(Audioplayer_1581088526_a84602376b owner)
	{
		this.owner = owner;
	}

    @Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
