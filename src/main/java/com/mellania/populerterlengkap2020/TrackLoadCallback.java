package com.mellania.populerterlengkap2020;

import com.mellania.populerterlengkap2020.MediaSourceResolver.MediaCallback;

/**
 * Handles the result of attempting to load a new track.
 */
final class TrackLoadCallback implements MediaCallback {
	final AudioItem audioItem;
	@Override
	public final void onMediaSource(MediaSource newTrack) {
		// The result goes to the outer object together with the item this callback was created
		// for.
		outer.applyMediaSource(audioItem, newTrack);
	}
	@Override
	public final void onError(String path, int mediaError) {
		// Only these error codes record the path
		if ((mediaError == -3) || (mediaError == -1)) {
			outer.errorPath = path;
		}
	}
	final Audioplayer_1581088526_ae7fcbc916 outer;
	
	TrackLoadCallback(Audioplayer_1581088526_ae7fcbc916 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
}
