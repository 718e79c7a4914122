/*
 * Runs playlist work on the IntentService worker thread: it loads a stored playlist file, expands
 * the current playlist from string-array resources, and saves a playlist back to a file.
 * onStartCommand handles cancel requests as they arrive, so a cancel can flag the loader or
 * expander while onHandleIntent is still busy with an earlier intent. Each step records progress
 * through setStatus, which updates the volatile field and commits the status name to private
 * shared preferences, where the static getStatus and is… helpers read it. Results go out as local
 * broadcasts carrying the status name, file name or playlist id. A successful load or expansion
 * also replaces the static currentPlaylist, which later expand and save requests work on.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mellania.populerterlengkap2020.Playlist.PlaylistExpander;
import com.mellania.populerterlengkap2020.Playlist.PlaylistLoader;
import com.mellania.populerterlengkap2020.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1581088526_a84602376b_PlaylistManager extends IntentService {
	
	/**
	 * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private static final String PACKAGE_NAME = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_a84602376b";
	
	// Actions which this service responds to
	private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.action.";
	/**
	 * Matched with equals in onStartCommand and onHandleIntent; of these, only the load action has
	 * a factory here (createLoadIntent).
	 */
	private static final String ACTION_LOAD_PLAYLIST_FILE = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL_LOADING = ACTION_PREFIX + "CANCEL";
	
	// Properties of parameter-passing intent
	private static final String EXTRA_PLAYLIST_FILENAME = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILENAME";
	/**
	 * Absent from an intent, this defaults to one day in onHandleIntent; zero turns the age check
	 * off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mellania.populerterlengkap2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Actions for broadcast intents
	private static final String BROADCAST_PREFIX = PACKAGE_NAME + ".PlaylistManager.broadcast.";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this app get
	 * them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Returns PACKAGE_NAME + ".PlaylistManager.", which is a common prefix of both the action and
	 * the broadcast names.
	 */
	public static String getActionPrefix() {
		return PACKAGE_NAME + ".PlaylistManager.";
	}
	
	/**
	 * Shared across service instances because it is static; load and expand replace it when they
	 * broadcast, and expand and save read it.
	 */
	private static Playlist currentPlaylist = null;
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** For sending broadcast intents */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * Volatile because the cancel path in onStartCommand and onDestroy touches them from the main
	 * thread while onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	
	/** Set once a cancel request has been received */
	private volatile boolean cancelled;
	
	/**
	 * The string passed to super names the IntentService worker thread.
	 */
	public Audioplayer_1581088526_a84602376b_PlaylistManager() {
		super("Audioplayer_1581088526_a84602376b_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onCreate runs before any intent is handled, and every broadcast
		// method uses it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader (which then holds the playlist being saved) is left alone; a
		// pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistLoader != null)
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = LoaderState.CANCELLED;
			}
		}
		if ((playlistExpander != null) &&
			(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is handled here because onStartCommand runs at once on the main thread, while
			// onHandleIntent would only see this intent after the running one finishes. The
			// cancelled flag is not cleared anywhere in this class, so later load and expand
			// intents on this instance also end as cancelled.
			if (ACTION_CANCEL_LOADING.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// super.onStartCommand below still queues this intent, and onHandleIntent does
				// nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST_FILE.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loadPlaylist returns. Any of the three flags
					// gives CANCELLED_LOADING and an error broadcast with the file name.
					if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);	
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							// Here loadPlaylist has already set NOT_FOUND, STALE or ERROR_LOADING,
							// and the broadcast carries that status name.
							broadcastPlaylistNotLoaded(filename);
						}
					}
				} else {
					// A null or empty file name is reported as a loading error without touching
					// the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist  playlist = null;
				// Read once into a local so that a later reassignment of the static field does not
				// affect this request.
				Playlist cPlaylist = currentPlaylist;
				if (cPlaylist != null) {
					String playlistId = cPlaylist.id;
					// Missing resource ids default to 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					// An empty file name turns saving off. A null name passes this test, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
					// A cancel that arrived earlier skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, cPlaylist.id);	
						return;
					} else {
						playlist = expandPlaylist(cPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					}
					
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);	
					} else {

						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is given the original playlist, while the broadcast
							// below carries the expanded one.
							AudioService.onPlaylistExpanded(cPlaylist);
							if (playlist != null) {
								broadcastPlaylistExpanded(playlist);
							}
							// Runs after the expanded broadcast, which has already made the
							// expanded playlist current.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; a null playlist or file name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
			} else if (ACTION_CANCEL_LOADING.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Loads a playlist from a file. If maxAgeMillis is positive, a playlist
	 * whose time stamp is older than that or lies in the future is rejected.
	 * @param filename the file name from which to load the playlist
	 * @param maxAgeMillis the greatest age that the stored playlist may have,
	 *  in milliseconds, or 0 to accept any age
	 * @return the Playlist that was loaded or null if loading wasn't possible
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before loading, so time spent reading the file does not count toward the
				// age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled load leaves the status at LOADING; only a failure sets
				// ERROR_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					playlist = null;
					if (playlistLoader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long lastModified = playlistLoader.timestamp;
					long age = now - lastModified;
					
					// With maxAgeMillis 86,400,000 and a time stamp 90,000,000 ms before now, age
					// exceeds the limit and the result is STALE. A time stamp after now gives a
					// negative age and is also rejected.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						// The stored playlist has an invalid or old time stamp
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fileNotFound) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		
		return playlist;
	}
	
	/**
	 * Saves a playlist to a file.
	 * Broadcasts an error message if unsuccessful. If successful, broadcasts
	 * a message to this effect.
	 * @param playlist the Playlist to save
	 * @param filename the file name into which to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, so onDestroy and the cancel path now see this saving loader.
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning on success skips the error tail below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when an argument is null or empty, or when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Builds a new playlist with the source playlist's id and name, filled from four string-array
	 * resources. It copies the description, author, category and artwork across, and returns null
	 * when the playlist or resources are missing.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist expanded = null;
		if (playlist != null) {
			Resources resources = getResources();
			if (resources != null) {
				playlistExpander = new PlaylistExpander(playlist.id, playlist.name);
				if (playlistExpander != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					playlistExpander.description = playlist.description;
					playlistExpander.author = playlist.author;
					playlistExpander.category = playlist.category;
					playlistExpander.artwork = playlist.artwork;
					expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
		}
		return expanded;
	}
	
	/**
	 * Sets currentPlaylist before sending, so a receiver calling getCurrentPlaylist sees the new
	 * playlist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Keep this playlist as the current one.
			currentPlaylist = playlist;
			
			intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The file name and playlist id extras are added only when non-null; the status name is always
	 * included.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Keep this playlist as the current one.
		currentPlaylist = playlist;
		
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Every status change is persisted, so other components can read it through getStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPreference("STATUS", status);
	}
	
	private void saveStatusPreference(String preferenceName, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(preferenceName, status.name());
				// commit writes synchronously, so the stored status is in place before the next
				// step runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise returns the stored name
	 * converted back to the enum.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			String name = "STATUS";
			if (preferences.contains(name)) {
				String storedStatus = preferences.getString(name, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(storedStatus);
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here, and isSaving below also counts it as saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST_FILE, null, context, Audioplayer_1581088526_a84602376b_PlaylistManager.class);
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		// 0 disables the age check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Accept a stored playlist of any age
		return intent;
	}
}
