/*
 * Connects the shared player to Audioplayer_1581088526_a84602376b_PlaylistManager for this screen.
 * The constructor gives AudioplayerActivity the screen id and resource ids, and the playlist hooks
 * forward to the manager's static methods. The callback hooks build a new callback object per call
 * from this activity and, where needed, the item. getKeptError and getInfoText only read fields of
 * this activity, so they are as current as the last write to those fields.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;

/**
 * Player screen 5: its playlist comes from Audioplayer_1581088526_a84602376b_PlaylistManager.
 */
public class Audioplayer_1581088526_a84602376b extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String sourceErrorMessage;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean infoAvailable;

	public Audioplayer_1581088526_a84602376b() {
		super("a84602376b", R.string.title_a84602376b, R.array.files_a84602376b, R.array.titles_a84602376b, R.array.descriptions_a84602376b,
				R.array.track_types_a84602376b);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_a84602376b_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_a84602376b_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_a84602376b_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		return Audioplayer_1581088526_a84602376b_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_a84602376b_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new AudioplayerMediaCallback(this, item);
	}

	@Override
	String getKeptError() {
		// Null until a message is stored in sourceErrorMessage.
		return sourceErrorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new AudioplayerTrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new AudioplayerTrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new AudioplayerToastRunnable(this);
	}

	@Override
	String getInfoText() {
		// Format order: title, artist, album, year, description.
		return getString(R.string.player_info_year, infoTitle, infoArtist, infoAlbum, infoYear, infoDescription);
	}
}
