/*
 * An immutable value pairing a playable location with whether it names a cached local file or a
 * remote URL to stream.
 */
package com.mellania.populerterlengkap2020;

/**
 * A track's playable source: the cached file, or the track's URL to stream.
 */
public class MediaSource {
	/** A local file path, or the URL when the track is streamed. */
	public final String path;
	/**
	 * MediaSourceResolver sets this true only for an existing cache file, and false when the URL
	 * is streamed.
	 */
	public final boolean cached;

	public MediaSource(String path, boolean cached) {
		this.path = path;
		this.cached = cached;
	}
}
