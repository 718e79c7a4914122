package com.mellania.populerterlengkap2020;

import android.content.Intent;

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
		return new Audioplayer_1581088526_5172d5c30c$16(this, item);
	}

	@Override
	String getKeptError() {
		return lastErrorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1581088526_5172d5c30c$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1581088526_5172d5c30c$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1581088526_5172d5c30c$19(this);
	}

	@Override
	String getInfoText() {
		return getString(R.string.player_info_genre, infoTitle, infoArtist, infoAlbum, infoGenre, infoLocation);
	}
}
