package com.mellania.populerterlengkap2020;

import android.content.Intent;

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
		return Audioplayer_1581088526_6976452748_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_6976452748_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new Audioplayer_1581088526_6976452748$16(this, item);
	}

	@Override
	String getKeptError() {
		return lastErrorMessage;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1581088526_6976452748$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1581088526_6976452748$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1581088526_6976452748$19(this);
	}

	@Override
	String getInfoText() {
		return getString(R.string.player_info_year, infoTitle, infoArtist, infoAlbum, infoDetails, infoDescription);
	}
}
