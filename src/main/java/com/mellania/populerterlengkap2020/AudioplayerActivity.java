/*
 * Drives a playlist screen from loading to playback and track info. onCreate listens for the
 * manager's playlist broadcasts, starts and binds AudioCacheService, then shows the playlist
 * AudioService keeps or asks the manager to load the file. A NOT_LOADED reply leads to expanding
 * and saving; LOADED or EXPANDED leads to showing the manager's current playlist. Taps go through
 * MediaSourceResolver to AudioService. Track info shows progress dialog 3 and reads metadata on a
 * worker thread, then the subclass's callbacks fill fields and open dialog 2.
 */
package com.mellania.populerterlengkap2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

/**
 * What the eight player screens share: the playlist from the player's manager (kept by
 * AudioService, else loaded, else expanded from the player's arrays and saved), a tap plays a
 * track, and a long press offers the track's info, Download and Delete download. Each player
 * gives its manager and the callbacks it has of its own.
 */
abstract class AudioplayerActivity extends Activity implements AdapterView.OnItemClickListener, ServiceConnection {
	/**
	 * Extras use the manager's key prefix so the manager can read what expandPlaylist sends.
	 */
	private static final String EXTRA = "com.mellania.populerterlengkap2020.PlaylistManager.extra.";
	static final int MENU_TRACK_INFO = 1;
	static final int MENU_DOWNLOAD = 2;
	static final int MENU_DELETE_DOWNLOAD = 3;

	/**
	 * Names both files: for id 5172d5c30c, playlist_5172d5c30c and cache_5172d5c30c.
	 */
	private final String id;
	private final int titleRes;
	private final int filesRes;
	private final int titlesRes;
	private final int descriptionsRes;
	private final int trackTypesRes;

	/**
	 * Set in onServiceConnected and cleared on disconnect, so it is null until binding completes.
	 */
	private CacheManager cache;
	/**
	 * The playlist last shown; list row positions index its tracks.
	 */
	private Playlist playlist;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private TextView trackView;
	/** The message the base's own media callback keeps. */
	private String keptError;

	/**
	 * Registered with LocalBroadcastManager, whose callbacks come on the main thread, so it may
	 * touch views.
	 */
	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// NOT_LOADED means there was no saved playlist to read; both other actions mean the
			// manager now holds a playlist to show.
			if ((getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
				expandPlaylist();
			} else {
				showPlaylist(getCurrentPlaylist());
			}
		}
	};

	/**
	 * @param id the player's playlist id; its playlist file and cache file are named after it.
	 */
	AudioplayerActivity(String id, int titleRes, int filesRes, int titlesRes, int descriptionsRes, int trackTypesRes) {
		this.id = id;
		this.titleRes = titleRes;
		this.filesRes = filesRes;
		this.titlesRes = titlesRes;
		this.descriptionsRes = descriptionsRes;
		this.trackTypesRes = trackTypesRes;
	}

	/** The manager's getActionPrefix(). */
	abstract String getActionPrefix();

	abstract Class<?> getManagerClass();

	/** The manager's createLoadIntent(this, fileName). */
	abstract Intent createLoadIntent(String fileName);

	/** The manager's current (or loaded) playlist. */
	abstract Playlist getCurrentPlaylist();

	abstract void setCurrentPlaylist(Playlist playlist);

	/** The player's own media callback; a player without one plays through this one. */
	MediaSourceResolver.MediaCallback createMediaCallback(final AudioItem item) {
		// The callback keeps an error message instead of showing it; onItemClick reads it back
		// through getKeptError.
		return new MediaSourceResolver.MediaCallback() {
			@Override
			public void onMediaSource(MediaSource source) {
				applyMediaSource(item, source);
			}

			@Override
			public void onError(String message, int code) {
				keptError = message;
			}
		};
	}

	/** The message the player's media callback kept on an error. */
	String getKeptError() {
		return keptError;
	}

	/** False for a player with no track-info callbacks (the four methods below). */
	boolean hasTrackInfo() {
		return true;
	}

	/** The player's track-info listener. */
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return null;
	}

	/** The player's track-info fallback: a track only streamed. */
	Runnable createTrackInfoFallback(AudioItem item) {
		return null;
	}

	/** The player's track-info error: no source, or reading failed. */
	Runnable createTrackInfoError() {
		return null;
	}

	/** The text of dialog 2, from the fields the track-info callbacks filled. */
	String getInfoText() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		trackView = (TextView) findViewById(R.id.player_track);
		listView = (ListView) findViewById(R.id.player_tracks);
		// The activated row layout lets setItemChecked mark the playing track.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Registered before any load is started, so a quick reply from the manager is not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
		filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		// Started first, so that unbinding does not end a download the service is still recording.
		startService(new Intent("com.mellania.populerterlengkap2020.AudioCache.action.START", null, this, AudioCacheService.class));
		// The binding hands the service over through onServiceConnected.
		bindService(new Intent(this, AudioCacheService.class), this, BIND_AUTO_CREATE);

		// A kept playlist skips reading the file; expanding drops the kept copy, so an expanded
		// playlist is loaded again.
		Playlist kept = AudioService.getPlaylist(id);
		if (kept != null) {
			showPlaylist(kept);
		} else {
			// The reply arrives as one of the three broadcasts registered above.
			startService(createLoadIntent(getFileName()));
		}
	}

	@Override
	protected void onDestroy() {
		// The service is unbound but not stopped, since it was also started.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		unbindService(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		cache = ((ServiceBinder<AudioCacheService>) binder).getService();
		cache.setCurrentFile("cache_" + id);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		cache = null;
	}

	private String getFileName() {
		return "playlist_" + id;
	}

	/** Not loaded: a new playlist becomes current and is expanded from this player's arrays, then saved. */
	private void expandPlaylist() {
		setCurrentPlaylist(new Playlist(id, getString(titleRes)));
		startService(new Intent(getActionPrefix() + "action.EXPAND", null, this, getManagerClass())
				.putExtra(EXTRA + "FILES_RES_ID", filesRes)
				.putExtra(EXTRA + "TITLES_RES_ID", titlesRes)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptionsRes)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackTypesRes)
				.putExtra(EXTRA + "FILENAME", getFileName())
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
	}

	private void showPlaylist(Playlist shown) {
		playlist = shown;
		// The adapter holds titles in track order, so row N is playlist.tracks index N.
		adapter.clear();
		for (AudioItem track : shown.tracks) {
			adapter.add(track.title);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		AudioItem item = playlist.tracks.get(position);
		// When resolve returns false, the text shown is whatever getKeptError holds then, which
		// may be null or left from an earlier failure.
		if (!MediaSourceResolver.resolve(this, cache, item, createMediaCallback(item))) {
			trackView.setText(getKeptError());
		}
	}

	/** Plays the resolved source and shows what plays. */
	final void applyMediaSource(AudioItem item, MediaSource source) {
		AudioService.play(this, source);
		// indexOf matches the same AudioItem object, since AudioItem has no equals of its own.
		listView.setItemChecked(playlist.tracks.indexOf(item), true);
		trackView.setText(getString(R.string.player_now_playing, item.title, source.path));
	}

	/** Stops what plays. */
	final void stopPlayback() {
		AudioService.stop(this);
	}

	/** Shows the current track's info fields on screen. */
	final void refreshTrackDisplay() {
		trackView.setText(getInfoText());
	}

	/** Resets the player for the next track: no track is marked as playing. */
	final void resetPlayer() {
		listView.clearChoices();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Players without info callbacks get no Track info entry, so requestTrackInfo is never
		// reached for them.
		if (hasTrackInfo()) {
			menu.add(0, MENU_TRACK_INFO, 0, R.string.player_track_info);
		}
		menu.add(0, MENU_DOWNLOAD, 0, R.string.player_download);
		menu.add(0, MENU_DELETE_DOWNLOAD, 0, R.string.player_delete_download);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The long-pressed row's position indexes the shown playlist, as in onItemClick.
		AudioItem item = playlist.tracks.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
		switch (menuItem.getItemId()) {
		case MENU_TRACK_INFO:
			requestTrackInfo(item);
			return true;
		case MENU_DOWNLOAD:
			// Downloads and deletes are both keyed by the track URL.
			cache.download(item.path);
			return true;
		case MENU_DELETE_DOWNLOAD:
			cache.deleteCachedFile(item.path);
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}

	/** Dialog 3 while the track's file is read; the player's callbacks end it. */
	private void requestTrackInfo(final AudioItem item) {
		// The progress dialog stays up until one of the subclass's callbacks calls
		// removeDialog(3).
		showDialog(3);
		MediaSourceResolver.resolve(this, cache, item, new MediaSourceResolver.MediaCallback() {
			@Override
			public void onMediaSource(MediaSource source) {
				// Only a cached file is read for metadata; a streamed track gets the fallback.
				if (source.cached) {
					readTrackInfo(item, source.path);
				} else {
					createTrackInfoFallback(item).run();
				}
			}

			@Override
			public void onError(String message, int code) {
				createTrackInfoError().run();
			}
		});
	}

	/** Reads the file's metadata off the UI thread and posts the result back to it. */
	private void readTrackInfo(AudioItem item, final String path) {
		// Both callbacks are made on the UI thread before the worker starts.
		final TrackInfoListener listener = createTrackInfoListener(item);
		final Runnable error = createTrackInfoError();
		new Thread() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					TrackInfo info = new TrackInfo();
					info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
					info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
					// Example: a file with no artist, album, genre or year yields null, so the
					// listener gets null rather than an empty TrackInfo.
					final TrackInfo found = (info.artist == null && info.album == null && info.genre == null
							&& info.year == null) ? null : info;
					// Posted back because the listener changes views and shows dialogs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onTrackInfo(found);
						}
					});
				} catch (RuntimeException e) {
					// A failed setDataSource or extraction surfaces as a RuntimeException here,
					// and the error callback then runs on the UI thread.
					runOnUiThread(error);
				} finally {
					try {
						retriever.release();
					} catch (IOException e) {
						// Nothing is left to free.
					}
				}
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		if (dialogId == 2) {
			// Made anew for each track's info: removed once closed.
			Dialog info = new AlertDialog.Builder(this)
					.setTitle(R.string.player_track_info)
					.setMessage(getInfoText())
					.setPositiveButton(android.R.string.ok, null)
					.create();
			// showDialog reuses a dialog once built and this message is fixed at build time, so
			// removing it on dismiss makes the next request read the new fields.
			info.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(2);
				}
			});
			return info;
		}
		if (dialogId == 3) {
			// Dialog 3 is reused across requests; callers end it with removeDialog(3).
			ProgressDialog progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.player_reading_track_info));
			return progress;
		}
		return super.onCreateDialog(dialogId);
	}
}
