package com.mellania.populerterlengkap2020;

/**
 * Shows dialog 2 for the item with only title and path filled in; every other field is blank.
 */
final class Audioplayer_1581088526_ffe3c9fe64$18
	implements Runnable {

	final Audioplayer_1581088526_ffe3c9fe64 this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopPlayback();
		// Unlike the TrackInfoListener path, resetPlayer runs here before the track fields are
		// set.
		this$0.resetPlayer();
		this$0.trackTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackComment = "";
		this$0.trackPath = val$item.path;
		this$0.refreshTrackDisplay();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	 Audioplayer_1581088526_ffe3c9fe64$18(Audioplayer_1581088526_ffe3c9fe64 paramAudioplayer_1581088526_ffe3c9fe64, AudioItem paramAudioItem) {
		this$0 = paramAudioplayer_1581088526_ffe3c9fe64;
		val$item = paramAudioItem;
	}
}
