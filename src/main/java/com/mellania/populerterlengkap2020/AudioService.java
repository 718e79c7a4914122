/*
 * Runs one MediaPlayer at a time. Each start command frees the previous player; PLAY then builds a
 * new one from the path extra and prepares it asynchronously, while STOP or a null intent stops
 * the service. The static playlist map lives for the process, apart from any service instance.
 */
package com.mellania.populerterlengkap2020;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the media source handed to it with MediaPlayer and stops on request. It also keeps the
 * playlists the playlist managers have loaded, by id, so a player can show one at once.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_PLAY = "com.mellania.populerterlengkap2020.AudioService.action.PLAY";
	static final String ACTION_STOP = "com.mellania.populerterlengkap2020.AudioService.action.STOP";
	static final String EXTRA_PATH = "com.mellania.populerterlengkap2020.AudioService.extra.PATH";

	/** Written from the managers' worker threads, read on the main thread. */
	private static final Map<String, Playlist> playlists = new ConcurrentHashMap<String, Playlist>();

	MediaPlayer player;

	static void onPlaylistLoaded(Playlist playlist) {
		// ConcurrentHashMap rejects null keys and values, hence the check.
		if (playlist != null && playlist.id != null) {
			playlists.put(playlist.id, playlist);
		}
	}

	/** The kept copy is stale once its playlist has been expanded. */
	static void onPlaylistExpanded(Playlist playlist) {
		if (playlist != null && playlist.id != null) {
			playlists.remove(playlist.id);
		}
	}

	static Playlist getPlaylist(String id) {
		return id == null ? null : playlists.get(id);
	}

	static void play(Context context, MediaSource source) {
		// Only the source's path is sent; the service never sees its other fields.
		context.startService(new Intent(context, AudioService.class).setAction(ACTION_PLAY).putExtra(EXTRA_PATH, source.path));
	}

	static void stop(Context context) {
		context.startService(new Intent(context, AudioService.class).setAction(ACTION_STOP));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Freed first, so a new PLAY replaces the current track and a STOP silences it.
		release();
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			try {
				player.setDataSource(intent.getStringExtra(EXTRA_PATH));
				// Returns at once; playback starts later from onPrepared.
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				release();
			}
		} else {
			stopSelf();
		}
		// NOT_STICKY: a killed service is not restarted just to receive a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		stopSelf();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion;
		// the service is not stopped here.
		release();
		return true;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
