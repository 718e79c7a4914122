package com.mellania.populerterlengkap2020;

import android.content.Intent;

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
		return Audioplayer_1581088526_7c086a9b30_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_7c086a9b30_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new Audioplayer_1581088526_7c086a9b30$16(this, item);
	}

	@Override
	String getKeptError() {
		return errorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1581088526_7c086a9b30$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1581088526_7c086a9b30$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1581088526_7c086a9b30$19(this);
	}

	@Override
	String getInfoText() {
		return getString(R.string.player_info_year, trackTitle, trackArtist, trackAlbum, trackYear, trackPath);
	}
}
