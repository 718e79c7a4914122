/*
 * Single-method callback that receives a TrackInfo, or null, for one track.
 */
package com.mellania.populerterlengkap2020;

/**
 * Told, on the UI thread, what a track's file holds (null when it holds nothing).
 */
interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
