package com.mellania.populerterlengkap2020;

/**
 * Callback holding the activity and the item being resolved.
 */
final class Audioplayer_1581088526_6976452748$16 implements MediaSourceResolver.MediaCallback {

	Audioplayer_1581088526_6976452748$16(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
		this.audioplayer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void onMediaSource(MediaSource source) {
		audioplayer.applyMediaSource(item, source);
	}

	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 record the message. Any other error code is ignored without further
		// action.
		if (i == -3 || i == -1) {
			audioplayer.lastErrorMessage = s;
		}
	}

	final Audioplayer_1581088526_6976452748 audioplayer;
	final AudioItem item;
}
