package com.mellania.populerterlengkap2020;

/**
 * Media info callback bound to one player and one item.
 */
final class Audioplayer_1581088526_ffe3c9fe64$16 implements MediaSourceResolver.MediaCallback
{

	final Audioplayer_1581088526_ffe3c9fe64 this$0;
	final AudioItem val$item;

	@Override
	public final void onMediaSource(MediaSource trackInfo) {
		this$0.applyMediaSource(val$item, trackInfo);
	}

	@Override
	public final void onError(String filepath, int errorIndex) {
		// Only codes -3 and -1 record the path as unavailable. Any other code leaves
		// unavailableTrackPath unchanged.
		if (errorIndex == -3 ||
			errorIndex == -1) {
			this$0.unavailableTrackPath = filepath;
		}
	}

	 Audioplayer_1581088526_ffe3c9fe64$16(Audioplayer_1581088526_ffe3c9fe64 paramAudioplayer_1581088526_ffe3c9fe64, AudioItem paramAudioItem) {
		this$0 = paramAudioplayer_1581088526_ffe3c9fe64;
		val$item = paramAudioItem;
	}
}
