package com.mellania.populerterlengkap2020;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks with its metadata.
 */
public class Playlist {
	public String id;
	public String name;
	public String description;
	public String author;
	public String artwork;
	public String category;
	public final List<AudioItem> tracks = new ArrayList<AudioItem>();

	public Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
