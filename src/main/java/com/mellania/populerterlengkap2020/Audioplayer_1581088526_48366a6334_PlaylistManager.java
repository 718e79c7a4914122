/*
 * An IntentService that, one intent at a time on a worker thread, loads a playlist file, expands
 * the current playlist from string-array resources, or saves it, and reports each outcome as a
 * local broadcast. onStartCommand handles ACTION_CANCEL at once on the main thread by setting a
 * flag and cancelling the current loader or expander, while LOAD, EXPAND and SAVE wait in the
 * queue for onHandleIntent. Each step records a PlaylistStatus in a field and in
 * SharedPreferences, so static helpers can read it from any context. The static loadedPlaylist is
 * shared: load and expand broadcasts set it, EXPAND and SAVE read it.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Audioplayer_1581088526_48366a6334_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives a service instance; broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setLoadedPlaylist replace it, and getLoadedPlaylist exposes it
	 * to other classes in the package.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Once ACTION_CANCEL sets this, it stays true for this service instance, so any later LOAD or
	 * EXPAND it handles reports a cancellation.
	 */
	private volatile boolean cancelled;

	private static final String ACTION_PREFIX = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_48366a6334.PlaylistManager.";
	/**
	 * Name of the SharedPreferences file holding the persisted status under the key "STATUS".
	 */
	private static final String PREFS_NAME = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_48366a6334.PlaylistManager";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Extras use a shorter prefix than the actions and broadcasts.
	 */
	public static final String EXTRA_FILENAME = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mellania.populerterlengkap2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * IDs of the string-array resources EXPAND reads; a missing extra gives 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";


	/**
	 * Mirrors the persisted status; error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate, which the platform calls before onHandleIntent, so every broadcast method
	 * can rely on it.
	 */
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1581088526_48366a6334_PlaylistManager() {
		super("Audioplayer_1581088526_48366a6334_PlaylistManager");
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	@Override
    public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
    public void onDestroy() {
		// During SAVING, playlistLoader holds the loader that savePlaylist created rather than a
		// loading one.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			// cancel PlaylistLoader only if stopping NOT while saving
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// An expansion cancelled here is reported as CANCELLED_EXPANDING if onHandleIntent checks
		// isCancelled after this call.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with a load or expansion.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// cancel and stop
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}

		// The cancel intent still goes to super and is queued, but onHandleIntent matches none of
		// its actions for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms is used only when the extra is absent;
				// createLoadIntent sends 0, which accepts any age.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
				// A null or empty filename gives ERROR_LOADING; a null filename is then left out
				// of the error broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Any one of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if loadPlaylist already returned a playlist and passed it to
					// AudioService.onPlaylistLoaded.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (loadedPlaylist != null) {
							broadcastPlaylistLoaded(loadedPlaylist, filename);
						} else {
							// The status sent with this broadcast is STALE, NOT_FOUND or
							// ERROR_LOADING, as set by loadPlaylist.
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// work on a snapshot of the playlist to expand
				Playlist loadedPlaylist = Audioplayer_1581088526_48366a6334_PlaylistManager.loadedPlaylist;
				if (loadedPlaylist != null) {
					String inputPlaylistId = loadedPlaylist.id; // save for broadcast_error reporting purposes
					Playlist expandedPlaylist = null;
					// Callers must send all four IDs; an ID of 0 makes getStringArray throw
					// Resources.NotFoundException.
					int resId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null filename passes this check, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Covers a cancel that arrived before the expansion started.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					}
					else if (loadedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the volatile field before expanding, so a cancel or
							// onDestroy can reach it mid-run; the metadata of the source playlist
							// is copied over.
							playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(resId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlistExpander.description = loadedPlaylist.description;
								playlistExpander.artwork = loadedPlaylist.artwork;
								playlistExpander.author = loadedPlaylist.author;
								playlistExpander.category = loadedPlaylist.category;
								expandedPlaylist = playlistExpander
										.expand(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Cancellation is checked first, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// expand cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The broadcast below carries the expanded playlist and also makes it the
						// loaded one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);
						}
						// Saving runs after the expanded broadcast, so listeners get EXPANDED
						// first and then SAVED or an error, and the status ends as SAVED or
						// ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, inputPlaylistId);
					}
				} else {
					// EXPAND with no loaded playlist sends an error that carries neither a
					// filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds now; a null playlist or a null or empty
				// filename gives ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			}
		}
	}

	/**
	 * Tries to load the specified playlist.
	 * 
	 * @param filename Name of the playlist to load.
	 * @param maxAgeMillisecs The maximum accepted age of the loaded playlist. Zero or less accepts any age.
	 * @return Playlist or null, if reading the playlist failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// The result is non-null only on the FRESH path. On a cancelled load the status is not
		// changed here.
		Playlist playlist = null;
		// Assigned to the field before load so a cancel can set its state while it runs.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			playlist = null;
			try {
				// Taken before loading, so age is measured from the start of the load.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long ageDiffMillisecs = now - playlistLoader.timestamp;
					// For example, maxAge 3,600,000 and a timestamp 7,200,000 ms before now give
					// an age over the limit, so STALE; a timestamp later than now gives a negative
					// age, which is also STALE unless maxAge is 0 or less.
					if (maxAgeMillisecs <= 0 || (ageDiffMillisecs >= 0 && ageDiffMillisecs <= maxAgeMillisecs)) {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent checks
						// for cancellation and broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistLoader, so onDestroy, seeing SAVING, leaves this loader alone.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Covers a null playlist, a null or empty filename, and an IOException from save.
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Each change is written with commit, which blocks this thread until the value is stored,
		// so readStatus in another component sees it.
		persistStatus("STATUS", status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when nothing was stored; the stored text is always a constant name written by
	 * persistStatus, which valueOf needs.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
					settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}


	/**
	 * @return True if Audioplayer_1581088526_48366a6334_PlaylistManager is currently expanding a playlist, otherwise false.
	 */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the last persisted status, not whether the service is running.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

	/**
	 * @return True if Audioplayer_1581088526_48366a6334_PlaylistManager is currently loading or expanding a playlist, otherwise false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return True if Audioplayer_1581088526_48366a6334_PlaylistManager is currently saving or expanding a playlist, otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds an explicit intent that targets this service.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581088526_48366a6334_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // 0 = accept a playlist of any age
		return intent;
	}

	/**
	 * LocalBroadcastManager delivers only to receivers inside this app process.
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filenameOrUrl) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Sets the shared playlist before sending, so receivers that call getLoadedPlaylist
			// get this one.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filenameOrUrl);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filenameOrUrl) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filenameOrUrl);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Makes the expanded playlist the shared one before receivers are told.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Null arguments are left out of the intent rather than sent as null extras.
	 */
	private void broadcastError(String filenameOrUrl, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filenameOrUrl != null) {
			intent.putExtra(EXTRA_FILENAME, filenameOrUrl);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
