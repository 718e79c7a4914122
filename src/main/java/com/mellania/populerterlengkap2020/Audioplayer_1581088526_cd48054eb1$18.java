package com.mellania.populerterlengkap2020;

/**
 * Fallback used without track info: only the item's title and description are shown.
 */
final class Audioplayer_1581088526_cd48054eb1$18 implements Runnable {
	final Audioplayer_1581088526_cd48054eb1 outer;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581088526_cd48054eb1$18(Audioplayer_1581088526_cd48054eb1 outer, AudioItem paramAudioItem) {
		this.outer = outer;
		this.item = paramAudioItem;
	}

	@Override
	public final void run() {
		// Clean up.
		this.outer.removeDialog(3);
		this.outer.stopPlayback();
		// Here the player is reset before the display refresh, the reverse of the track-info path.
		this.outer.resetPlayer();

		// Set all track information.
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;
		this.outer.refreshTrackDisplay();

		// Set before dialog 2, matching the track-info path.
		this.outer.skipResume = true;
		this.outer.showDialog(2);
	}
}
