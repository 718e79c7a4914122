package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_5172d5c30c$18 implements Runnable {
	final Audioplayer_1581088526_5172d5c30c owner;
	final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.stopPlayback();
		owner.resetPlayer();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoLocation = item.path;
		owner.refreshTrackDisplay();
		owner.trackInfoRequested = true;
		owner.showDialog(2);
	}

	Audioplayer_1581088526_5172d5c30c$18(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
		this.owner = owner;
		item = audioitem;
	}
}
