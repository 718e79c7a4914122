/*
 * Chooses a track's playback source synchronously. A missing or empty path is an error. A cached
 * file that still exists on disk wins. Otherwise the URL is streamed, but only while the device is
 * connected. The callback is invoked exactly once before resolve returns, and the boolean result
 * mirrors which callback method ran.
 */
package com.mellania.populerterlengkap2020;

import android.content.Context;

import java.io.File;

/**
 * Finds where a track plays from: its file in the audio cache, else its URL when connected.
 */
final class MediaSourceResolver {
	/** Told the track's source, or why there is none. */
	interface MediaCallback {
		void onMediaSource(MediaSource source);

		/** code -1: the track has no path; -3: no connection and the track is not cached. */
		void onError(String message, int code);
	}

	private MediaSourceResolver() {
	}

	/**
	 * Answers through the callback before returning.
	 *
	 * @param cache the bound cache, or null while it is not bound yet.
	 * @return true when a source was given.
	 */
	static boolean resolve(Context context, CacheManager cache, AudioItem item, MediaCallback callback) {
		String url = item.path;
		if (url == null || url.length() == 0) {
			callback.onError(context.getString(R.string.player_no_file, item.title), -1);
			return false;
		}
		// Both the cache record and the file on disk must exist. A file deleted without the cache
		// being told falls through to streaming, or to the -3 error when offline.
		if (cache != null && cache.isCached(url) && new File(cache.getLocalPath(url)).exists()) {
			callback.onMediaSource(new MediaSource(cache.getLocalPath(url), true));
		} else if (ConnectivityUtil.isConnected()) {
			// The original URL is kept as the path, with cached set to false.
			callback.onMediaSource(new MediaSource(url, false));
		} else {
			callback.onError(context.getString(R.string.player_not_downloaded, url), -3);
			return false;
		}
		return true;
	}
}
