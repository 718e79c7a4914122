/*
 * Connects the shared player to Audioplayer_1581088526_ffe3c9fe64_PlaylistManager and fills this
 * screen's track dialog. The constructor passes AudioplayerActivity the screen id and resource
 * ids, and the playlist hooks use the manager's loaded-playlist calls. SourceCallback applies a
 * resolved source or records the path passed to onError. InfoCallback and InfoFallback remove
 * dialog 3, stop playback, rewrite the track fields, set trackInfoReady and show dialog 2, and
 * they reset the player at different points. InfoError removes dialog 3 and shows a toast.
 * getInfoText formats the current field values.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 8: its playlist comes from Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.
 */
public class Audioplayer_1581088526_ffe3c9fe64 extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String unavailableTrackPath;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackPath;
	/**
	 * Set to true by both track-info paths before dialog 2; nothing in this class sets it back to
	 * false.
	 */
	boolean trackInfoReady;

	public Audioplayer_1581088526_ffe3c9fe64() {
		super("ffe3c9fe64", R.string.title_ffe3c9fe64, R.array.files_ffe3c9fe64, R.array.titles_ffe3c9fe64, R.array.descriptions_ffe3c9fe64,
				R.array.track_types_ffe3c9fe64);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		// This screen uses the manager's getLoadedPlaylist and setLoadedPlaylist pair, so both
		// hooks must stay on it.
		return Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new SourceCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Holds the first argument of the last onError call with code -3 or -1; null before any
		// such call.
		return unavailableTrackPath;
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
		// Format order: title, artist, album, year, path. The path comes from the item, so it is
		// filled on both track-info paths.
		return getString(R.string.player_info_year, trackTitle, trackArtist, trackAlbum, trackYear, trackPath);
	}

	/**
	 * Media source callback bound to one player and one item.
	 */
	static final class SourceCallback implements MediaSourceResolver.MediaCallback
	{

		final Audioplayer_1581088526_ffe3c9fe64 outer;
		final AudioItem item;

		@Override
		public final void onMediaSource(MediaSource source) {
			// Applies the source to the item bound at construction, not to the item that is
			// current when the source arrives.
			outer.applyMediaSource(item, source);
		}

		@Override
		public final void onError(String filepath, int errorCode) {
			// Only codes -3 and -1 record the path as unavailable. Any other code leaves
			// unavailableTrackPath unchanged.
			if (errorCode == -3 ||
				errorCode == -1) {
				outer.unavailableTrackPath = filepath;
			}
		}

		SourceCallback(Audioplayer_1581088526_ffe3c9fe64 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
	}

	/**
	 * Fills the player's track fields from the item and the returned track info, then shows dialog 2.
	 */
	static final class InfoCallback implements TrackInfoListener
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
			// The path comes from the item, so it is set even when trackInfo is null.
			outer.trackPath = item.path;
			outer.refreshTrackDisplay();
			// Set before resetPlayer and showDialog(2), so both run with the flag already true.
			outer.trackInfoReady = true;
			outer.resetPlayer();
			outer.showDialog(2);
		}

		InfoCallback(Audioplayer_1581088526_ffe3c9fe64 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
	}

	/**
	 * Shows dialog 2 for the item with only title and path filled in; every other field is blank.
	 */
	static final class InfoFallback
		implements Runnable {

		final Audioplayer_1581088526_ffe3c9fe64 outer;
		final AudioItem item;

		@Override
		public final void run() {
			outer.removeDialog(3);
			outer.stopPlayback();
			// Unlike the TrackInfoListener path, resetPlayer runs here before the track fields are
			// set.
			outer.resetPlayer();
			outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
			outer.trackComment = "";
			outer.trackPath = item.path;
			outer.refreshTrackDisplay();
			outer.trackInfoReady = true;
			outer.showDialog(2);
		}

		InfoFallback(Audioplayer_1581088526_ffe3c9fe64 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
	}

	/**
	 * Failure path: closes dialog 3 and shows a toast. trackInfoReady is left unchanged.
	 */
	static final class InfoError
		implements Runnable {
		final Audioplayer_1581088526_ffe3c9fe64 outer;

		@Override
		public final void run() {
			outer.removeDialog(3);
			// Unlike the other two paths, this one calls neither stopPlayback nor resetPlayer.
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		InfoError(Audioplayer_1581088526_ffe3c9fe64 outer) {
			this.outer = outer;
		}
	}
}
