/*
 * Connects the shared player to Audioplayer_1581088526_cd48054eb1_PlaylistManager and fills a
 * genre-based track dialog. The constructor passes AudioplayerActivity the screen id and resource
 * ids, and the playlist hooks forward to the manager's static methods. SourceCallback applies a
 * resolved source or keeps an error message. InfoCallback and InfoFallback both remove dialog 3,
 * stop playback, rewrite the track fields, set skipResume and show dialog 2, but they reset the
 * player at different points. InfoError only removes dialog 3 and shows a toast. getInfoText
 * formats whatever those fields hold at the time it is called.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 7: its playlist comes from Audioplayer_1581088526_cd48054eb1_PlaylistManager.
 */
public class Audioplayer_1581088526_cd48054eb1 extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String errorMessage;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	/**
	 * Set to true by both track-info paths before dialog 2; nothing in this class sets it back to
	 * false.
	 */
	boolean skipResume;

	public Audioplayer_1581088526_cd48054eb1() {
		super("cd48054eb1", R.string.title_cd48054eb1, R.array.files_cd48054eb1, R.array.titles_cd48054eb1, R.array.descriptions_cd48054eb1,
				R.array.track_types_cd48054eb1);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_cd48054eb1_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_cd48054eb1_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_cd48054eb1_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		// Goes through the manager's static getter, so this hook and setCurrentPlaylist must use
		// the same manager class.
		return Audioplayer_1581088526_cd48054eb1_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_cd48054eb1_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new SourceCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Null until SourceCallback.onError gets code -3 or -1; each later such error replaces it.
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
		// Uses player_info_genre with title, artist, album, genre and description in that order.
		// After InfoFallback the middle three are empty strings, so only the title and description
		// carry text.
		return getString(R.string.player_info_genre, trackTitle, trackArtist, trackAlbum, trackGenre, trackDescription);
	}

	/**
	 * Hands a resolved media source to the outer player for the given item.
	 */
	static final class SourceCallback implements MediaSourceResolver.MediaCallback {
		final Audioplayer_1581088526_cd48054eb1 outer;
		final AudioItem item;

		SourceCallback(Audioplayer_1581088526_cd48054eb1 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void onMediaSource(MediaSource result) {
			// Passes the item this callback was built for, so the source goes to that item even if
			// another one was requested since.
			this.outer.applyMediaSource(this.item, result);
		}

		@Override
		public final void onError(String message, int errorCode) {
			// Only error codes -3 and -1 store the message. Other codes are ignored and errorMessage
			// keeps its old value.
			if ((errorCode == -3) || (errorCode == -1))
				this.outer.errorMessage = message;
		}
	}

	static final class InfoCallback implements TrackInfoListener {
		final Audioplayer_1581088526_cd48054eb1 outer;
		final AudioItem item;

		InfoCallback(Audioplayer_1581088526_cd48054eb1 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}

		/**
		 * Dialog 3 is dismissed and playback stopped before the track fields are replaced.
		 */
		@Override
		public final void onTrackInfo(TrackInfo trackInfo) {
			// Clean up.
			this.outer.removeDialog(3);
			this.outer.stopPlayback();

			// Set all track information.
			this.outer.trackTitle = this.item.title;
			// With no track info, artist, album and genre are cleared, so values from the previous
			// track are not shown.
			if(trackInfo != null) {
				this.outer.trackArtist = trackInfo.artist;
				this.outer.trackAlbum = trackInfo.album;
				// The genre is read here instead of the year used by the other screens, matching
				// the genre format in getInfoText.
				this.outer.trackGenre = trackInfo.genre;
			}
			else {
				this.outer.trackArtist = "";
				this.outer.trackAlbum = "";
				this.outer.trackGenre = "";
			}
			// The comment is always cleared because TrackInfo supplies no comment here.
			this.outer.trackComment = "";
			// The description comes from the item, so it is shown even when trackInfo is null.
			this.outer.trackDescription = this.item.description;
			this.outer.refreshTrackDisplay();

			// Set before the reset. Unlike the runnable without track info, the player is reset only
			// after the display refresh.
			this.outer.skipResume = true;

			// Reset the player.
			this.outer.resetPlayer();

			this.outer.showDialog(2);
		}
	}

	/**
	 * Fallback used without track info: only the item's title and description are shown.
	 */
	static final class InfoFallback implements Runnable {
		final Audioplayer_1581088526_cd48054eb1 outer;
		final AudioItem item;

		InfoFallback(Audioplayer_1581088526_cd48054eb1 outer, AudioItem item) {
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void run() {
			// Clean up.
			this.outer.removeDialog(3);
			this.outer.stopPlayback();
			// Here the player is reset before the display refresh, the reverse of the track-info path.
			this.outer.resetPlayer();

			// Set all track information.
			this.outer.trackTitle = this.item.title;
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
			this.outer.trackComment = "";
			this.outer.trackDescription = this.item.description;
			// The refresh runs after every field is written, so the display never mixes old and
			// new track values.
			this.outer.refreshTrackDisplay();

			// Set before dialog 2, matching the track-info path.
			this.outer.skipResume = true;
			this.outer.showDialog(2);
		}
	}

	/**
	 * Error path: dismisses dialog 3 and shows a toast.
	 */
	static final class InfoError implements Runnable {
		final Audioplayer_1581088526_cd48054eb1 outer;

		InfoError(Audioplayer_1581088526_cd48054eb1 outer) {
			this.outer = outer;
		}

		/**
		 * Playback, the player and track fields are left as they were.
		 */
		@Override
		public final void run() {
			// Clean up.
			this.outer.removeDialog(3);

	        // Report error.
	        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
