/*
 * Plain holder of four metadata strings for one track.
 */
package com.mellania.populerterlengkap2020;

/**
 * What a track's file tells about it; a field is null when the file does not hold it.
 */
final class TrackInfo {
	String artist;
	String album;
	String genre;
	String year;
}
