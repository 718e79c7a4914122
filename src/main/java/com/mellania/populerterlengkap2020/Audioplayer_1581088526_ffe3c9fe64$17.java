package com.mellania.populerterlengkap2020;

/**
 * Fills the player's track fields from the item and the returned track info, then shows dialog 2.
 */
final class Audioplayer_1581088526_ffe3c9fe64$17 implements TrackInfoListener
{

	final Audioplayer_1581088526_ffe3c9fe64 outer;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.stopPlayback();
		outer.trackTitle = item.title;
		// A null trackInfo leaves artist, album and year blank instead of keeping the previous
		// track's values.
		if (trackInfo != null)
		{
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}

		// The comment is always cleared. The track info does not supply it.
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.refreshTrackDisplay();
		outer.trackInfoReady = true;
		outer.resetPlayer();
		outer.showDialog(2);
	}

	 Audioplayer_1581088526_ffe3c9fe64$17(Audioplayer_1581088526_ffe3c9fe64 paramAudioplayer_1581088526_ffe3c9fe64, AudioItem paramAudioItem) {
		outer = paramAudioplayer_1581088526_ffe3c9fe64;
		item = paramAudioItem;
	}
}
