package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_6976452748$18 implements Runnable {

	Audioplayer_1581088526_6976452748$18(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
		this.audioplayer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		// Fills the same fields as the details callback with no TrackInfo. Unlike it, resetPlayer
		// runs here before the fields are set.
		audioplayer.removeDialog(3);
		audioplayer.stopPlayback();
		audioplayer.resetPlayer();
		audioplayer.infoTitle = item.title;
		// Artist, album, details and notes are all cleared so no previous track's values remain.
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoDetails = "";
		audioplayer.infoNotes = "";
		audioplayer.infoDescription = item.description;
		audioplayer.refreshTrackDisplay();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}

	final Audioplayer_1581088526_6976452748 audioplayer;
	final AudioItem item;
}
