/*
 * Connects the shared player to Audioplayer_1581088526_ae7fcbc916_PlaylistManager for this screen.
 * The constructor gives AudioplayerActivity the screen id and resource ids. The playlist hooks use
 * the manager's loaded-playlist calls, and each callback hook builds a fresh object bound to this
 * activity and, where needed, the item. getKeptError and getInfoText read back fields of this
 * activity.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;

/**
 * Player screen 6: its playlist comes from Audioplayer_1581088526_ae7fcbc916_PlaylistManager.
 */
public class Audioplayer_1581088526_ae7fcbc916 extends AudioplayerActivity {
	/** Kept by the media callback on error codes -3 and -1. */
	String errorPath;
	/** Filled by the track-info callbacks, shown in dialog 2. */
	String infoTitle;
	String infoName;
	String infoDescription;
	String infoNotes;
	String infoComment;
	String infoPath;
	boolean showingTrackInfo;

	public Audioplayer_1581088526_ae7fcbc916() {
		super("ae7fcbc916", R.string.title_ae7fcbc916, R.array.files_ae7fcbc916, R.array.titles_ae7fcbc916, R.array.descriptions_ae7fcbc916,
				R.array.track_types_ae7fcbc916);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_ae7fcbc916_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_ae7fcbc916_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_ae7fcbc916_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		// This screen uses the manager's getLoadedPlaylist and setLoadedPlaylist pair; both hooks
		// must stay on the same pair.
		return Audioplayer_1581088526_ae7fcbc916_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_ae7fcbc916_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	MediaSourceResolver.MediaCallback createMediaCallback(AudioItem item) {
		return new TrackLoadCallback(this, item);
	}

	@Override
	String getKeptError() {
		return errorPath;
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new TrackInfoFallbackTask(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoErrorTask(this);
	}

	@Override
	String getInfoText() {
		// The fields fill the player_info_year slots in this order: title, infoName,
		// infoDescription, infoNotes, path.
		return getString(R.string.player_info_year, infoTitle, infoName, infoDescription, infoNotes, infoPath);
	}
}
