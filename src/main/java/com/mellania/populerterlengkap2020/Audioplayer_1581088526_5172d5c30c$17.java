package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_5172d5c30c$17 implements TrackInfoListener {
	final Audioplayer_1581088526_5172d5c30c owner;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		owner.removeDialog(3);
		owner.stopPlayback();
		owner.infoTitle = item.title;
		if (trackinfo != null) {
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoGenre = trackinfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoLocation = item.path;
		owner.refreshTrackDisplay();
		// This is set before showDialog(2), after the info fields are filled.
		owner.trackInfoRequested = true;
		owner.resetPlayer();
		owner.showDialog(2);
	}

	Audioplayer_1581088526_5172d5c30c$17(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
		this.owner = owner;
		item = audioitem;
	}
}
