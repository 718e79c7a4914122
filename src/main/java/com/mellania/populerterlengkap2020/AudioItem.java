/*
 * Holds one playlist track as public, mutable fields; path is the URL that downloads and deletes
 * use as the cache key.
 */
package com.mellania.populerterlengkap2020;

/**
 * One track of a playlist: its title, description, URL and track type.
 */
public class AudioItem {
	public String title;
	public String description;
	/** The track's URL. */
	public String path;
	public String trackType;

	public AudioItem(String title, String description, String path, String trackType) {
		this.title = title;
		this.description = description;
		this.path = path;
		this.trackType = trackType;
	}
}
