/*
 * Receives track info for one AudioItem and shows it in the outer activity: it closes dialog 3,
 * stops playback, fills the info fields (blank when no info arrives), refreshes, resets the player
 * and opens dialog 2.
 */
package com.mellania.populerterlengkap2020;

final class TrackInfoCallback implements TrackInfoListener {
	final AudioItem audioItem;
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.stopPlayback();
		outer.infoTitle = audioItem.title;
		if (trackInfo != null) {
			outer.infoName = trackInfo.artist;
			outer.infoDescription = trackInfo.album;
			outer.infoNotes = trackInfo.year;
		} else {
			outer.infoName = "";
			outer.infoDescription = "";
			outer.infoNotes = "";
		}
		outer.infoComment = "";
		outer.infoPath = audioItem.path;
		outer.refreshTrackDisplay();
		outer.showingTrackInfo = true;
		outer.resetPlayer();
		outer.showDialog(2);
	}
	final Audioplayer_1581088526_ae7fcbc916 outer;
	TrackInfoCallback(Audioplayer_1581088526_ae7fcbc916 outer, final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
}
