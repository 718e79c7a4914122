package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_5172d5c30c$16 implements MediaSourceResolver.MediaCallback {
	final Audioplayer_1581088526_5172d5c30c owner;
	final AudioItem item;

	@Override
	public final void onMediaSource(MediaSource source) {
		owner.applyMediaSource(item, source);
	}

	@Override
	public final void onError(String errMsg, int errCode) {
		// Only these two codes record the message. Every other code leaves lastErrorMessage
		// unchanged.
		if (errCode == -3 || errCode == -1) {
			owner.lastErrorMessage = errMsg;
		}
	}

	Audioplayer_1581088526_5172d5c30c$16(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
		this.owner = owner;
		item = audioitem;
	}
}
