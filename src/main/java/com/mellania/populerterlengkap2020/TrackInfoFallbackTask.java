/*
 * Shows dialog 2 with only the item's title and path: it closes dialog 3, stops and resets
 * playback first, and blanks the other info fields before refreshing the display.
 */
package com.mellania.populerterlengkap2020;

final class TrackInfoFallbackTask implements Runnable {
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.stopPlayback();
		outer.resetPlayer();
		outer.infoTitle = audioItem.title;
		outer.infoName = "";
		outer.infoDescription = "";
		outer.infoNotes = "";
		outer.infoComment = "";
		outer.infoPath = audioItem.path;
		outer.refreshTrackDisplay();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	final Audioplayer_1581088526_ae7fcbc916 outer;
	final AudioItem audioItem;
	TrackInfoFallbackTask(Audioplayer_1581088526_ae7fcbc916 outer, final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
}
