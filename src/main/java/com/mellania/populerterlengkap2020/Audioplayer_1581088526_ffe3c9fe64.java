package com.mellania.populerterlengkap2020;

import android.content.Intent;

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
		return Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new Audioplayer_1581088526_ffe3c9fe64$16(this, item);
	}

	@Override
	String getKeptError() {
		return unavailableTrackPath;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1581088526_ffe3c9fe64$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1581088526_ffe3c9fe64$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1581088526_ffe3c9fe64$19(this);
	}

	@Override
	String getInfoText() {
		return getString(R.string.player_info_year, trackTitle, trackArtist, trackAlbum, trackYear, trackPath);
	}
}
