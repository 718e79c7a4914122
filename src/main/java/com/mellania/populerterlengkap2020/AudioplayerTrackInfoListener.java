/*
 * Turns fetched metadata for one AudioItem into the player's info fields and then shows dialog 2.
 * It dismisses dialog 3 and stops playback, then takes the title and description from the item and
 * the artist, album and year from the metadata, which are left blank when none arrived.
 */
package com.mellania.populerterlengkap2020;

final class AudioplayerTrackInfoListener implements TrackInfoListener
{
	private final Audioplayer_1581088526_a84602376b owner;
	private final AudioItem item;

	AudioplayerTrackInfoListener(Audioplayer_1581088526_a84602376b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

    @Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.stopPlayback();
		owner.infoTitle = item.title;

		if (trackInfo != null)
		{
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}

		// The comment is cleared in both cases, whether or not metadata arrived.
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.refreshTrackDisplay();
		owner.infoAvailable = true;
		owner.resetPlayer();
		owner.showDialog(2);
	}
}
