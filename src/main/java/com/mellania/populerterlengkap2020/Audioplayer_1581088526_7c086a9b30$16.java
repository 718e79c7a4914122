package com.mellania.populerterlengkap2020;

/**
 * Forwards the media source resolved for item to the outer activity, and keeps status messages for
 * codes -3 and -1.
 */
final class Audioplayer_1581088526_7c086a9b30$16 implements MediaSourceResolver.MediaCallback {

    final Audioplayer_1581088526_7c086a9b30 outer;
    final AudioItem item;

    @Override
    public final void onMediaSource(MediaSource mediasource)
    {
        outer.applyMediaSource(item, mediasource);
    }

    @Override
    public final void onError(String message, int i)
    {
        // Only status codes -3 and -1 carry a message to keep
        if (i == -3 || i == -1)
        {
            // Overwrites any earlier message, so only the latest one is kept.
            outer.errorMessage = message;
        }
    }

    Audioplayer_1581088526_7c086a9b30$16(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
