package com.mellania.populerterlengkap2020;

import android.content.Intent;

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
		return Audioplayer_1581088526_cd48054eb1_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_cd48054eb1_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new Audioplayer_1581088526_cd48054eb1$16(this, item);
	}

	@Override
	String getKeptError() {
		return errorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1581088526_cd48054eb1$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1581088526_cd48054eb1$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1581088526_cd48054eb1$19(this);
	}

	@Override
	String getInfoText() {
		return getString(R.string.player_info_genre, trackTitle, trackArtist, trackAlbum, trackGenre, trackDescription);
	}
}
