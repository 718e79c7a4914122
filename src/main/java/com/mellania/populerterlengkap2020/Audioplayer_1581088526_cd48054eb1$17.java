package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_cd48054eb1$17 implements TrackInfoListener {
	final Audioplayer_1581088526_cd48054eb1 outer;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581088526_cd48054eb1$17(Audioplayer_1581088526_cd48054eb1 outer, AudioItem paramAudioItem) {
		this.outer = outer;
		this.item = paramAudioItem;
	}

	/**
	 * Dialog 3 is dismissed and playback stopped before the track fields are replaced.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Clean up.
		this.outer.removeDialog(3);
		this.outer.stopPlayback();

		// Set all track information.
		this.outer.trackTitle = this.item.title;
		// With no track info, artist, album and genre are cleared, so values from the previous
		// track are not shown.
		if(trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackGenre = trackInfo.genre;
		}
		else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		// The comment is always cleared because TrackInfo supplies no comment here.
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;
		this.outer.refreshTrackDisplay();

		// Set before the reset. Unlike the runnable without track info, the player is reset only
		// after the display refresh.
		this.outer.skipResume = true;

		// Reset the player.
		this.outer.resetPlayer();

		this.outer.showDialog(2);
	}
}
