package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Cancel
 * requests are handled at once in onStartCommand instead of waiting in that queue.
 */
public class Audioplayer_1581088526_cd48054eb1_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_cd48054eb1.PlaylistManager.";

	/**
	 * Prefix shared by all intent extras.
	 */
	private static final String EXTRA_PREFIX = "com.mellania.populerterlengkap2020.PlaylistManager.";

	/**
	 * Action to load a playlist from a file.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	/**
	 * Action to save the current playlist to a file.
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/**
	 * Action to expand a playlist with tracks.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/**
	 * Action to cancel the load or expand actions.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Tag for persisting the status.
	 */
	private static final String STATUS_TAG = "STATUS";

	/**
	 * Extra containing an array resource containing item URIs.
	 */
	public static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "extra.FILES_RES_ID";

	/**
	 * Extra containing an array resource containing item titles.
	 */
	public static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "extra.TITLES_RES_ID";

	/**
	 * Extra containing an array resource containing item descriptions.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	/**
	 * Extra containing an array resource containing item track types.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Extra containing the full or relative path to the file.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/**
	 * Extra containing the maximum age of a playlist in milliseconds.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * Extra containing a flag indicating whether or not the current playlist
	 * should be saved after it has been expanded.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra indicating the playlist ID that is associated with the operation,
	 * if any.
	 */
	public static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Extra indicating the processing status of the playlist.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Broadcast action triggered once loading the playlist is complete.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
		ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast action triggered once loading the playlist was not possible.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast action triggered once expanding the playlist is complete.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast action triggered once the playlist is saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
		ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast action triggered if loading, expanding or saving the playlist
	 * failed or was cancelled.
	 */
	public static final String BROADCAST_ERROR =
		ACTION_PREFIX + "broadcast.ERROR";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread. setStatus also copies it to SharedPreferences so readStatus can see it
	 * without a service instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist = null;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Only ACTION_CANCEL sets this, and nothing here clears it. A cancel therefore affects every
	 * later request handled by the same instance.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1581088526_cd48054eb1_PlaylistManager() {
		super("Audioplayer_1581088526_cd48054eb1_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is allowed to finish. Only loads and expansions are cancelled when the
		// service is destroyed.
		if (status == PlaylistStatus.SAVING) {
			// A save in progress is not cancelled.
		} else if (loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// If cancel were queued, it would only run after the operation it is meant to stop.
			if (ACTION_CANCEL.equals(action)) { // This is a special case, executed here immediately without further queuing
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// Every intent, cancel included, still goes to the base class for queuing. onHandleIntent
		// ignores cancel.
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
		Playlist p = null;
		String playlistId = null;

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					p = loadPlaylist(filename, maxage);
					// Cancellation takes priority over a result. A playlist built before the
					// cancel is dropped and never published.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if (p != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion always starts from the current playlist. If none is loaded, it reports
				// ERROR_EXPANDING with no playlist ID.
				p = currentPlaylist;
				if (p != null) {
					playlistId = p.id;

					final Resources r = getResources();
					// All four IDs default to 0, and getStringArray throws
					// Resources.NotFoundException for 0. Every array extra is therefore required.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						p = null;
						return;
					} else if (p != null && r != null) {
						this.expander = new Playlist.PlaylistExpander(p.id, p.name);
						if (this.expander != null) {
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackTypes = r.getStringArray(trackTypesResId);

							// Carries the current playlist's description, author, artwork and
							// category over to the expanded playlist.
							this.expander.author = p.author;
							this.expander.artwork = p.artwork;
							this.expander.description = p.description;
							this.expander.category = p.category;

							p = expander.expand(files, titles, descriptions, trackTypes).build();
						} else {
							p = null;
						}
					} else {
						p = null;
					}

					// Checked before the result so that a cancelled expansion is never published,
					// even if build returned a playlist.
					if ((this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);

						if (p != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The stored playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist get the expanded one.
							currentPlaylist = p;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						// Saving follows the expanded broadcast, so status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(p, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing; handled in onStartCommand()
			}
		}
    }

	/**
	 * Loads the playlist file with the specified name.
	 *
	 * @param filename The full or relative file name.
	 * @param maxAgeMillis The maximum age of the stored playlist; zero or less
	 * means no limit.
	 * @return The loaded playlist, or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stored so that onStartCommand and onDestroy can cancel this load.
		this.loader = new Playlist.PlaylistLoader();

		Playlist p = null;
		if (loader != null) {
			try {
				final long starttime = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled()) {
					// A cancelled load that threw nothing returns null and leaves status LOADING.
					if (!loader.isFailed()) {
						// This is the stored playlist's age when the request started. Example:
						// timestamp 1000, starttime 5000 and maxAge 3000 give a diff of 4000, which
						// is STALE. A negative diff, meaning timestamp lies in the future, is also
						// STALE.
						final long diff = starttime - loader.timestamp;
						if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
						} else {
							p = loader.createPlaylist(this);
							setStatus(PlaylistStatus.FRESH);

							AudioService.onPlaylistLoaded(p);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	/**
	 * Saves the specified playlist in a file with the specified filename.
	 *
	 * @param p The playlist to store in the file.
	 * @param filename The target file.
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, a null filename or an empty filename is rejected before any file is
		// touched.
		if (p == null || filename == null || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces any previous loader, so a later cancel or onDestroy sees this saving loader.
		this.loader = new Playlist.PlaylistLoader(p);

		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Always change status through here, because callers in other components read only the
	 * persisted copy.
	 */
	private void setStatus(PlaylistStatus v) {
		this.status = v;
		storeStatus(STATUS_TAG, v);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.mellania.populerterlengkap2020.Audioplayer_1581088526_cd48054eb1.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN if no status was ever stored. valueOf throws IllegalArgumentException for a
	 * stored name that matches no PlaylistStatus constant. The preferences name must match
	 * storeStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mellania.populerterlengkap2020.Audioplayer_1581088526_cd48054eb1.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_TAG)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_TAG, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A maximum age of 0 disables the staleness check, so a stored playlist of any age is loaded.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent()
			.setAction(Audioplayer_1581088526_cd48054eb1_PlaylistManager.ACTION_LOAD)
			.setClass(context, Audioplayer_1581088526_cd48054eb1_PlaylistManager.class)
			.putExtra(Audioplayer_1581088526_cd48054eb1_PlaylistManager.EXTRA_FILENAME, filename)
			.putExtra(Audioplayer_1581088526_cd48054eb1_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The status comes from the field, so callers must call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
