package com.mellania.populerterlengkap2020;

import android.widget.Toast;

/**
 * Closes dialog 3 when track info cannot be fetched and tells the user.
 */
final class Audioplayer_1581088526_7c086a9b30$19
    implements Runnable {

    final Audioplayer_1581088526_7c086a9b30 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1581088526_7c086a9b30$19(Audioplayer_1581088526_7c086a9b30 activity)
    {
        outer = activity;
    }
}
