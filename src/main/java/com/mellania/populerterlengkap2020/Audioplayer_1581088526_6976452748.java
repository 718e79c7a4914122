/*
 * Binds the shared player activity to one playlist manager and fills this screen's track-info
 * dialog. The constructor passes AudioplayerActivity the screen id and its string and array
 * resources. Every playlist hook forwards to the static methods of
 * Audioplayer_1581088526_6976452748_PlaylistManager. Three nested callbacks write fields of the
 * activity they hold: SourceCallback keeps an error message, InfoCallback and InfoFallback fill
 * the info fields and then show dialog 2, and InfoError only removes dialog 3. getInfoText reads
 * those fields back, so it shows whatever the last callback left there.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 3: its playlist comes from Audioplayer_1581088526_6976452748_PlaylistManager.
 */
public class Audioplayer_1581088526_6976452748 extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String lastErrorMessage;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoNotes;
	String infoDescription;
	/**
	 * Set to true by both InfoCallback and InfoFallback before dialog 2 is shown; nothing in this
	 * class sets it back to false.
	 */
	boolean showingTrackInfo;

	public Audioplayer_1581088526_6976452748() {
		super("6976452748", R.string.title_6976452748, R.array.files_6976452748, R.array.titles_6976452748, R.array.descriptions_6976452748,
				R.array.track_types_6976452748);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_6976452748_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_6976452748_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_6976452748_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		// The playlist is read and written only through the manager's static calls, not kept in
		// this activity, so this getter and its setter must use the same manager class.
		return Audioplayer_1581088526_6976452748_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_6976452748_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		// A new callback is made per call and bound to this item, so a source that arrives late is
		// applied to the item it was requested for.
		return new SourceCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Null until SourceCallback.onError sees code -3 or -1; each later such error replaces it.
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
		// Arguments fill the format in this order: title, artist, album, details, description.
		// After InfoFallback the middle three are empty strings, so only title and description
		// carry text.
		return getString(R.string.player_info_year, infoTitle, infoArtist, infoAlbum, infoDetails, infoDescription);
	}

	/**
	 * Callback holding the activity and the item being resolved.
	 */
	static final class SourceCallback implements MediaSourceResolver.MediaCallback {

		SourceCallback(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
			this.audioplayer = audioplayer;
			this.item = audioitem;
		}

		@Override
		public final void onMediaSource(MediaSource source) {
			audioplayer.applyMediaSource(item, source);
		}

		@Override
		public final void onError(String message, int code) {
			// Only codes -3 and -1 record the message. Any other error code is ignored without further
			// action.
			if (code == -3 || code == -1) {
				// Overwrites any earlier message. A later error with another code leaves it in
				// place, so getKeptError can return an older message.
				audioplayer.lastErrorMessage = message;
			}
		}

		final Audioplayer_1581088526_6976452748 audioplayer;
		final AudioItem item;
	}

	static final class InfoCallback implements TrackInfoListener {

		InfoCallback(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
			this.audioplayer = audioplayer;
			this.item = audioitem;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackinfo) {
			// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
			audioplayer.removeDialog(3);
			// Playback stops before any field changes, and resetPlayer runs only after
			// refreshTrackDisplay has used the new values.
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

	static final class InfoFallback implements Runnable {

		InfoFallback(Audioplayer_1581088526_6976452748 audioplayer, AudioItem audioitem) {
			this.audioplayer = audioplayer;
			this.item = audioitem;
		}

		@Override
		public final void run() {
			// Fills the same fields as the details callback with no TrackInfo. Unlike it, resetPlayer
			// runs here before the fields are set.
			audioplayer.removeDialog(3);
			audioplayer.stopPlayback();
			audioplayer.resetPlayer();
			audioplayer.infoTitle = item.title;
			// Artist, album, details and notes are all cleared so no previous track's values remain.
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoDetails = "";
			audioplayer.infoNotes = "";
			audioplayer.infoDescription = item.description;
			audioplayer.refreshTrackDisplay();
			audioplayer.showingTrackInfo = true;
			audioplayer.showDialog(2);
		}

		final Audioplayer_1581088526_6976452748 audioplayer;
		final AudioItem item;
	}

	static final class InfoError implements Runnable {

		InfoError(Audioplayer_1581088526_6976452748 audioplayer) {
			this.audioplayer = audioplayer;
		}

		@Override
		public final void run() {
			// Dialog 3 is removed before the toast. None of the info fields or the showing flag are
			// changed.
			audioplayer.removeDialog(3);
			Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		final Audioplayer_1581088526_6976452748 audioplayer;
	}
}
