/*
 * Handles a track that is only streamed, for an Audioplayer_1581088526_a84602376b owner. It stops
 * playback, fills the owner's title and description from the item, blanks the other fields, and
 * opens the info dialog.
 */
package com.mellania.populerterlengkap2020;

/**
 * Fills the same fields as AudioplayerTrackInfoListener with no track info, then shows dialog 2.
 */
final class AudioplayerTrackInfoFallback implements Runnable
{
	private final Audioplayer_1581088526_a84602376b owner;
	private final AudioItem item;

	AudioplayerTrackInfoFallback(Audioplayer_1581088526_a84602376b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

    @Override
	public final void run()
	{
		// Ends the progress dialog that requestTrackInfo opened.
		owner.removeDialog(3);
		owner.stopPlayback();
		owner.resetPlayer();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.refreshTrackDisplay();
		owner.infoAvailable = true;
		// Fields are set first because dialog 2 reads getInfoText when it is built.
		owner.showDialog(2);
	}
}
