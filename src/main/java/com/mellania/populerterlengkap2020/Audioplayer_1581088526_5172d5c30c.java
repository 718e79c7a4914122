/*
 * Supplies player screen 1's own callbacks. Errors keep their message for the status line, and the
 * track-info path fills the fields that getInfoText formats into dialog 2. Each nested callback
 * holds the activity (and, except InfoError, its item) and writes straight into the activity's
 * package-private fields. Whether info was read, only streamed, or failed, progress dialog 3 is
 * removed first.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 1: its playlist comes from Audioplayer_1581088526_5172d5c30c_PlaylistManager.
 */
public class Audioplayer_1581088526_5172d5c30c extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String lastErrorMessage;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean trackInfoRequested;

	public Audioplayer_1581088526_5172d5c30c() {
		super("5172d5c30c", R.string.title_5172d5c30c, R.array.files_5172d5c30c, R.array.titles_5172d5c30c, R.array.descriptions_5172d5c30c,
				R.array.track_types_5172d5c30c);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_5172d5c30c_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_5172d5c30c_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_5172d5c30c_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		return Audioplayer_1581088526_5172d5c30c_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_5172d5c30c_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new SourceCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Makes the base onItemClick show the message SourceCallback kept.
		return lastErrorMessage;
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
		// Formats five fields in order: title, artist, album, genre and location, which is the
		// track URL.
		return getString(R.string.player_info_genre, infoTitle, infoArtist, infoAlbum, infoGenre, infoLocation);
	}

	static final class SourceCallback implements MediaSourceResolver.MediaCallback {
		final Audioplayer_1581088526_5172d5c30c owner;
		final AudioItem item;

		@Override
		public final void onMediaSource(MediaSource source) {
			owner.applyMediaSource(item, source);
		}

		@Override
		public final void onError(String errMsg, int errCode) {
			// Only these two codes record the message. Every other code leaves lastErrorMessage
			// unchanged.
			if (errCode == -3 || errCode == -1) {
				owner.lastErrorMessage = errMsg;
			}
		}

		SourceCallback(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
			this.owner = owner;
			item = audioitem;
		}
	}

	static final class InfoCallback implements TrackInfoListener {
		final Audioplayer_1581088526_5172d5c30c owner;
		final AudioItem item;

		@Override
		public final void onTrackInfo(TrackInfo trackinfo) {
			// Ends the progress dialog before anything else.
			owner.removeDialog(3);
			owner.stopPlayback();
			owner.infoTitle = item.title;
			// null means the file held none of the four keys; the fields then become empty strings
			// so no earlier track's values remain.
			if (trackinfo != null) {
				owner.infoArtist = trackinfo.artist;
				owner.infoAlbum = trackinfo.album;
				owner.infoGenre = trackinfo.genre;
			} else {
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoGenre = "";
			}
			owner.infoComment = "";
			// The location shown is the track URL, not the cached file path.
			owner.infoLocation = item.path;
			owner.refreshTrackDisplay();
			// This is set before showDialog(2), after the info fields are filled.
			owner.trackInfoRequested = true;
			// Clears the playing mark, since playback was stopped above.
			owner.resetPlayer();
			owner.showDialog(2);
		}

		InfoCallback(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
			this.owner = owner;
			item = audioitem;
		}
	}

	static final class InfoFallback implements Runnable {
		final Audioplayer_1581088526_5172d5c30c owner;
		final AudioItem item;

		@Override
		public final void run() {
			owner.removeDialog(3);
			owner.stopPlayback();
			// Unlike InfoCallback, the playing mark is cleared before the fields are filled.
			owner.resetPlayer();
			owner.infoTitle = item.title;
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
			owner.infoComment = "";
			owner.infoLocation = item.path;
			owner.refreshTrackDisplay();
			owner.trackInfoRequested = true;
			owner.showDialog(2);
		}

		InfoFallback(Audioplayer_1581088526_5172d5c30c owner, AudioItem audioitem) {
			this.owner = owner;
			item = audioitem;
		}
	}

	static final class InfoError implements Runnable {
		final Audioplayer_1581088526_5172d5c30c owner;

		@Override
		public final void run() {
			owner.removeDialog(3);
			// Only the progress dialog is removed; playback and the info fields are left as they
			// were.
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		InfoError(Audioplayer_1581088526_5172d5c30c owner) {
			this.owner = owner;
		}
	}
}
