package com.mellania.populerterlengkap2020;

/**
 * Hands a resolved media source to the outer player for the given item.
 */
final class Audioplayer_1581088526_cd48054eb1$16 implements MediaSourceResolver.MediaCallback {
	final Audioplayer_1581088526_cd48054eb1 outer;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581088526_cd48054eb1$16(Audioplayer_1581088526_cd48054eb1 outer, AudioItem paramAudioItem) {
		this.outer = outer;
		this.item = paramAudioItem;
	}

	@Override
	public final void onMediaSource(MediaSource result) {
		this.outer.applyMediaSource(this.item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 store the message. Other codes are ignored and errorMessage
		// keeps its old value.
		if ((errorCode == -3) || (errorCode == -1))
			this.outer.errorMessage = message;
	}
}
