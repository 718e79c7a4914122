package com.mellania.populerterlengkap2020;

final class Audioplayer_1581088526_6976452748$17 implements TrackInfoListener {

	Audioplayer_1581088526_6976452748$17(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
		this.audioplayer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		audioplayer.removeDialog(3);
		audioplayer.stopPlayback();
		audioplayer.infoTitle = item.title;
		// A null TrackInfo gives empty strings, so no field keeps the previous track's values.
		if (trackinfo != null) {
			audioplayer.infoArtist = trackinfo.artist;
			audioplayer.infoAlbum = trackinfo.album;
			audioplayer.infoDetails = trackinfo.year;
		} else {
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoDetails = "";
		}
		// Notes are always cleared; title and description come from the item, not from TrackInfo.
		audioplayer.infoNotes = "";
		audioplayer.infoDescription = item.description;
		audioplayer.refreshTrackDisplay();
		// The flag is set before showDialog(2), after the fields it depends on.
		audioplayer.showingTrackInfo = true;
		audioplayer.resetPlayer();
		audioplayer.showDialog(2);
	}

	final Audioplayer_1581088526_6976452748 audioplayer;
	final AudioItem item;
}
