/*
 * Connects the shared player to Audioplayer_1581088526_7c086a9b30_PlaylistManager and fills this
 * screen's track dialog. The constructor hands AudioplayerActivity the screen id and resource ids,
 * and the playlist hooks forward to the manager's static methods. Each nested callback holds the
 * activity, and all but InfoError also hold one AudioItem. SourceCallback applies a resolved
 * source or keeps an error message. InfoCallback and InfoFallback write the track fields and show
 * dialog 2, and InfoError removes dialog 3 with a toast. getInfoText reads the fields back, so it
 * reflects the last callback that ran.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 4: its playlist comes from Audioplayer_1581088526_7c086a9b30_PlaylistManager.
 */
public class Audioplayer_1581088526_7c086a9b30 extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String errorMessage;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackPath;
	/**
	 * Set to true by both track-info paths before dialog 2; nothing in this class resets it.
	 */
	boolean trackInfoShown;

	public Audioplayer_1581088526_7c086a9b30() {
		super("7c086a9b30", R.string.title_7c086a9b30, R.array.files_7c086a9b30, R.array.titles_7c086a9b30, R.array.descriptions_7c086a9b30,
				R.array.track_types_7c086a9b30);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_7c086a9b30_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_7c086a9b30_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_7c086a9b30_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		// Goes through the manager's static getter, so this hook and setCurrentPlaylist must stay
		// on the same manager class.
		return Audioplayer_1581088526_7c086a9b30_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_7c086a9b30_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new SourceCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Null until SourceCallback.onError gets code -3 or -1.
		return errorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new InfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new InfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new InfoError(this);
	}

	@Override
	String getInfoText() {
		// Format order: title, artist, album, year, path. The path fills the last slot, so the
		// dialog shows it even when the track info was null.
		return getString(R.string.player_info_year, trackTitle, trackArtist, trackAlbum, trackYear, trackPath);
	}

	/**
	 * Forwards the media source resolved for item to the outer activity, and keeps status messages for
	 * codes -3 and -1.
	 */
	static final class SourceCallback implements MediaSourceResolver.MediaCallback {

		final Audioplayer_1581088526_7c086a9b30 outer;
		final AudioItem item;

		@Override
		public final void onMediaSource(MediaSource mediasource)
		{
			// Applies the source to the item this callback was built for, not to whatever item is
			// current when it arrives.
			outer.applyMediaSource(item, mediasource);
		}

		@Override
		public final void onError(String message, int code)
		{
			// Only status codes -3 and -1 carry a message to keep
			if (code == -3 || code == -1)
			{
				// Overwrites any earlier message, so only the latest one is kept.
				outer.errorMessage = message;
			}
		}

		SourceCallback(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
		{
			outer = activity;
			item = audioitem;
		}
	}

	/**
	 * Shows the track dialog for item once its track info arrives.
	 */
	static final class InfoCallback implements TrackInfoListener {

		final Audioplayer_1581088526_7c086a9b30 outer;
		final AudioItem item;

		@Override
		public final void onTrackInfo(TrackInfo tinfo)
		{
			outer.removeDialog(3);
			// Playback is stopped before the fields are rewritten. The player is reset only after
			// refreshTrackDisplay has used them.
			outer.stopPlayback();
			outer.trackTitle = item.title;
			// Null info falls back to empty strings, so no field keeps values from a previous track.
			if (tinfo != null)
			{
				outer.trackArtist = tinfo.artist;
				outer.trackAlbum = tinfo.album;
				outer.trackYear = tinfo.year;
			} else
			{
				outer.trackArtist = "";
				outer.trackAlbum = "";
				outer.trackYear = "";
			}
			// Cleared on every call, whatever the info holds.
			outer.trackComment = "";
			// The path comes from the item, so it is filled even when tinfo is null.
			outer.trackPath = item.path;
			outer.refreshTrackDisplay();
			// Set before resetPlayer and showDialog(2), so both run with the flag already true.
			outer.trackInfoShown = true;
			outer.resetPlayer();
			outer.showDialog(2);
		}

		InfoCallback(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
		{
			outer = activity;
			item = audioitem;
		}
	}

	/**
	 * Shows the track dialog for item with only its title and path. Other fields are blanked so no
	 * earlier track's values appear.
	 */
	static final class InfoFallback
		implements Runnable {

		final Audioplayer_1581088526_7c086a9b30 outer;
		final AudioItem item;

		@Override
		public final void run()
		{
			outer.removeDialog(3);
			outer.stopPlayback();
			// Here the player is reset before the fields are set, which is the reverse of
			// InfoCallback's order.
			outer.resetPlayer();
			outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
			outer.trackComment = "";
			outer.trackPath = item.path;
			outer.refreshTrackDisplay();
			outer.trackInfoShown = true;
			outer.showDialog(2);
		}

		InfoFallback(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
		{
			outer = activity;
			item = audioitem;
		}
	}

	/**
	 * Closes dialog 3 when track info cannot be fetched and tells the user.
	 */
	static final class InfoError
		implements Runnable {

		final Audioplayer_1581088526_7c086a9b30 outer;

		@Override
		public final void run()
		{
			// The track fields and trackInfoShown keep their earlier values; only dialog 3 goes
			// away and the toast appears.
			outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		InfoError(Audioplayer_1581088526_7c086a9b30 activity)
		{
			outer = activity;
		}
	}
}
