/*
 * Binds the shared player screen to its manager's static playlist accessors and leaves out track
 * info; taps play through the base media callback.
 */
package com.mellania.populerterlengkap2020;

import android.content.Intent;

/**
 * Player screen 2: its playlist comes from Audioplayer_1581088526_48366a6334_PlaylistManager.
 */
public class Audioplayer_1581088526_48366a6334 extends AudioplayerActivity {
	public Audioplayer_1581088526_48366a6334() {
		// Id 48366a6334 names playlist_48366a6334 and cache_48366a6334; the resource ids feed
		// expandPlaylist.
		super("48366a6334", R.string.title_48366a6334, R.array.files_48366a6334, R.array.titles_48366a6334, R.array.descriptions_48366a6334,
				R.array.track_types_48366a6334);
	}

	@Override
	String getActionPrefix() {
		return Audioplayer_1581088526_48366a6334_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1581088526_48366a6334_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1581088526_48366a6334_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	Playlist getCurrentPlaylist() {
		return Audioplayer_1581088526_48366a6334_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581088526_48366a6334_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	boolean hasTrackInfo() {
		return false;
	}
}
