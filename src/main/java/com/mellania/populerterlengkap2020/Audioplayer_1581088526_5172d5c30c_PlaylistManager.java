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
 * Service that provides methods to load, save or expand a Playlist, in a
 * synchronized way.
 * 
 */
public class Audioplayer_1581088526_5172d5c30c_PlaylistManager extends IntentService {
	// Broadcast Actions.
	// ==================
	/** "Loaded Playlist" broadcast. */
	public static final String BROADCAST_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_LOADED";
	/** "Saved Playlist" broadcast. */
	public static final String BROADCAST_SAVED = getActionPrefix()
			+ "broadcast.PLAYLIST_SAVED";
	/** "Expanded Playlist" broadcast. */
	public static final String BROADCAST_EXPANDED = getActionPrefix()
			+ "broadcast.PLAYLIST_EXPANDED";
	/** "Error" broadcast. */
	public static final String BROADCAST_ERROR = getActionPrefix()
			+ "broadcast.ERROR";
	/** "Not Loaded" broadcast. */
	public static final String BROADCAST_NOT_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";
	
	// Intent actions
	// ==============
	/**
	 * <em>Load</em> intent action for a Playlist.
	 * 
	 * &nbsp;<p>Required intent extras:<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_FILENAME} - name of file in which to load playlist.<br/>
	 * &nbsp;{@link #EXTRA_MAX_AGE_MILLISECS} - (optional) maximum age of persisted playlist.<br/>
	 */ 
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

	/**
	 * <em>Expand</em> intent action for a Playlist.
	 * 
	 * &nbsp;<p>Intent extras:<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_TITLES_RES_ID} - resource ID for string array of titles.<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_FILES_RES_ID} - resource ID for string array of filenames.<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_DESCRIPTIONS_RES_ID} - resource ID for String array of descriptions.<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_TRACK_TYPES_RES_ID} - resource IDs for String array of track types.<br/>
	 */
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	
	/**
	 * <em>Save</em> intent action for a Playlist.
	 * 
	 * &nbsp;<p>Required intent extras :<br/>
	 * &nbsp;&nbsp;{@link #EXTRA_FILENAME} name of file in which to save playlist.<br/>
	 */
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	
	/**
	 * <em>Cancel</em> intent action.
	 */
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	// Intent Extras
	// =============
	/** Extra for Intent actions - used to define the persisted file's name. */
	public static final String EXTRA_FILENAME = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILENAME";	
	/** Extra for Intent actions - used to specify the resource ID of the file names string array. */
	public static final String EXTRA_FILES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILES_RES_ID";
	/** Extra for Intent actions - used to specify the resource ID of the Descriptions string array. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Extra for Intent actions - used to specify the resource ID of the TrackTypes String array. */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Extra for Intent actions - used to specify the resource ID of the titles string array. */
	public static final String EXTRA_TITLES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TITLES_RES_ID";
	/** Extra for Intent actions - used to define an optional maximum age of saved playlist. */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Extra for Intent actions - used to specify if the playlist should be saved when successfully expanded (true or false). */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mellania.populerterlengkap2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Extra for Intent actions - used to specify the status of a Playlist. */
	public static final String EXTRA_STATUS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.STATUS";
	/** Extra for Intent actions - used to pass a Playlist ID for broadcasts. */
	public static final String EXTRA_PLAYLIST_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.PLAYLIST_ID";

	// Fields and constants.
	// =====================
	/** Current status. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Whether or not user has cancelled current operation (load, expand or save). */
	private volatile boolean cancelled;
	/** Loader used to load and save playlists. */
	private volatile Playlist.PlaylistLoader playlistStore;
	/** Expander that's used for expanding playlist when loaded from saved file. */
	private volatile Playlist.PlaylistExpander expandTask;

	/** Local broadcast manager instance. */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Playlist currently being held.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Constructor.
	 */
	public Audioplayer_1581088526_5172d5c30c_PlaylistManager() {
		// The name given to IntentService names its single worker thread. Intents are handled
		// there one at a time, in arrival order, which is what keeps load, expand and save from
		// overlapping.
		super("Audioplayer_1581088526_5172d5c30c_PlaylistManager");
	}

	/**
	 * Returns the {@link Playlist} managed by this class.
	 * 
	 * @return {@link Playlist} object currently being held.
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so every instance of the service and every caller shares one playlist for the
		// life of the process. It is null until a fresh load succeeds.
		return currentPlaylist;
	}

	/**
	 * Set the current playlist.
	 * 
	 * @param currentPlaylist
	 *            Playlist that's currently in use.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1581088526_5172d5c30c_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Gets the action prefix for this service.
	 * 
	 * @return Action String, prefix for all actions handled by this Service.
	 */
	public static String getActionPrefix() {
		// The static action and broadcast constants are built from this prefix when the class
		// initializes. Changing it changes every action string that senders and receivers must
		// match.
		return "com.mellania.populerterlengkap2020.Audioplayer_1581088526_5172d5c30c.PlaylistManager.";
	}

	/**
	 * Handles the onCreate lifecylce event.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, which runs before any start command or onHandleIntent. The broadcast
		// helpers can therefore rely on this field being non-null.
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Implements the onDestroy life-cycle event.
	 */
	@Override
	public void onDestroy() {
		// Stop loading.
		if ((this.status != PlaylistStatus.SAVING)
				&& (this.playlistStore != null)
				&& (this.playlistStore.isPending() || playlistStore
						.isRunning())) {
			// A running save is deliberately left alone so its file is written completely. Only a
			// pending or running load is marked cancelled.
			this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// Stop expanding.
		if ((this.expandTask != null) 
				&& (this.expandTask.isPending() || this.expandTask.isRunning()))
			this.expandTask.cancel();

		// super.onDestroy() comes after the cancel flags are set, so work still running on the
		// worker thread sees them.
		super.onDestroy();
	}

	/**
	 * Implements the <em>onStartCommand</em> life-cycle event. Initiates
	 * handling of <em>Cancel</em> intent actions.
	 * 
	 * @param intent
	 *            Intent used to start service.
	 * @param flags
	 *            not used.
	 * @param startId
	 *            not used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, so a cancel takes effect while the worker is still busy in
		// onHandleIntent instead of waiting in the queue behind it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			// In the code shown this flag is only ever set to true. Every later load or expand
			// handled by this instance reports as cancelled.
			this.cancelled = true;
			
			if (this.playlistStore != null)
				this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (this.expandTask != null)
				this.expandTask.cancel();
			
			// stopSelf() without a start ID stops the service even if intents are still queued.
			// Those queued intents are not handled.
			this.stopSelf();
		}
		// The cancel intent is still passed to super and queued. onHandleIntent receives it but
		// does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Implementation of IntentService class's handleIntent method.
	 * {@inheritDoc}
	 * @param intent
	 *            the Intent, passed by the execution framework.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			// Load the Playlist.
			if (ACTION_LOAD.equals(action)) {
				// Load the playlist from file.
				this.setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the maximum age is 86,400,000 ms (24 h). A value of 0 or
				// less disables the age check, as createLoadIntent does.
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist loadedPlaylist = null;

				// A null or empty file name fails with ERROR_LOADING before any loader is created.
				if ((fileName != null) && (!"".equals(fileName))) {
					loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// [<--------------- cancellation point -------------------->]
				// Fast path - if we've been cancelled, or then the
				// service is being destroyed, can just return out.
				if ((cancelled)
						|| (this.playlistStore != null && this.playlistStore
								.isCancelled())
						|| (this.expandTask != null && this.expandTask
									.isCancelled())) {
					// Cancellation is reported through the error broadcast even if the file
					// loaded. In that case currentPlaylist is not replaced.
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// A null result covers stale, not found, I/O error, cancelled and no-data cases.
				// The status extra tells them apart: STALE, NOT_FOUND or ERROR_LOADING (also when
				// there was no data).
				if (loadedPlaylist == null) {
					Intent eventIntent = new Intent();
					eventIntent.setAction(BROADCAST_NOT_LOADED);
					eventIntent.addCategory("android.intent.category.DEFAULT");
					// Notification of NOT_LOADED broadcasts.
					eventIntent.putExtra(EXTRA_STATUS, status.name());
					eventIntent.putExtra(EXTRA_FILENAME, fileName);
					this.localBroadcastManager.sendBroadcast(eventIntent);
				} else {
					if (loadedPlaylist != null) {
						// Fire an Intent to inform of broadcast the loading
						// of playlist (but *not* expansion!!)
						Intent eventIntent = new Intent();
						eventIntent.setAction(BROADCAST_LOADED);
						eventIntent.addCategory("android.intent.category.DEFAULT");
						// Notification of LOADED broadcasts.
						currentPlaylist = loadedPlaylist;
						eventIntent.putExtra(EXTRA_FILENAME, fileName);
						eventIntent.putExtra(EXTRA_PLAYLIST_ID,
								loadedPlaylist.id);
						// currentPlaylist was replaced before this send, so receivers calling
						// getCurrentPlaylist() get the loaded playlist.
						this.localBroadcastManager.sendBroadcast(eventIntent);
					}
				}
			}

			// Expand the Playlist.
			else if (ACTION_EXPAND.equals(action)) {
				Playlist newPlaylist = null;

				this.setStatus(PlaylistStatus.EXPANDING);

				// This local copy shadows the static field. Expanding requires an earlier
				// successful load; otherwise it fails with ERROR_EXPANDING and the broadcast
				// carries no file name or ID.
				Playlist currentPlaylist = Audioplayer_1581088526_5172d5c30c_PlaylistManager.currentPlaylist;
				if (currentPlaylist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The ID is captured up front so the error broadcasts below can still name the
				// playlist being expanded.
				String currentplaylistId = currentPlaylist.id;

				int trackNamesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name disables saving after expansion, even when the extra is true.
				boolean saveAfterExpanding = (!"".equals(fileName))
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);

				// [<--------------- cancellation point -------------------->]
				if (cancelled) {
					// Cancellation is checked here once before expanding, and again after expand()
					// returns, because a cancel can arrive from the main thread mid-expansion.
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,
							currentPlaylist.id);
					return;
				} else {
					// -- Expand the playlist using files, titles and other resources loaded from string arrays. --
					// Create expander and initialize it with the current playlist metadata.
					Resources resources = this.getResources();

					if (resources != null) {
						String[] trackNames = null;
						String[] files = null;
						String[] descriptions = null;
						String[] trackTypes = null;

						// The expander starts from the loaded playlist's ID and name. The description,
						// author, artwork and category below are copied across from it.
						this.expandTask = new Playlist.PlaylistExpander(currentPlaylist.id, 
						                                                currentPlaylist.name);
						
						if (this.expandTask != null) {
							files = resources.getStringArray(filesResId);
							trackNames = resources.getStringArray(trackNamesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
										
							this.expandTask.description = currentPlaylist.description;
							this.expandTask.author = currentPlaylist.author;
							this.expandTask.artwork = currentPlaylist.artwork;
							this.expandTask.category = currentPlaylist.category;
						
							newPlaylist = this.expandTask
												.expand(files, trackNames, descriptions, trackTypes)
												.build();
						}
					}
				}

				// The expander is cancelled from the main thread by onStartCommand or onDestroy. A
				// cancellation during expand() is only noticed here, after it returns.
				if ((this.expandTask != null) && (this.expandTask.isCancelled())) {
					// Cancelled - broadcast an error.
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentplaylistId);		
					return;
				}
					
			    if (newPlaylist != null) {
			    	this.setStatus(PlaylistStatus.EXPANDED);
			     	AudioService.onPlaylistExpanded(newPlaylist);

			    	if (newPlaylist != null) {
			    		// Fire an Intent to inform of broadcast the expansion of playlist.
			    		Intent eventIntent = new Intent();
			    		eventIntent.setAction(BROADCAST_EXPANDED);				
			    		eventIntent.addCategory("android.intent.category.DEFAULT");
			    		// The static playlist is replaced before the broadcast, so receivers see
			    		// the expanded version.
			    		Audioplayer_1581088526_5172d5c30c_PlaylistManager.currentPlaylist = newPlaylist;
			    		eventIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			    		this.localBroadcastManager.sendBroadcast(eventIntent);
			    	}
		
			    	// Optionally, immediately save the playlist when expanding has successfully finished.
			    	if (saveAfterExpanding) {
			    		// The save runs on the same worker thread. The status moves from EXPANDED
			    		// to SAVING, then to SAVED or ERROR_SAVING, and the save sends its own
			    		// broadcast.
			    		this.savePlaylist(newPlaylist, fileName);
			    	}
			    } else {
			    	// Error - broadcast it.
			    	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
			    	broadcastError(null, currentplaylistId);
			    }
			}

			// Save the Playlist.
			else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);

				// Saves whatever the static currentPlaylist holds. If it is null, the save fails
				// with ERROR_SAVING.
				this.savePlaylist(
						currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			// Cancel current processing.
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Loads a Playlist from file.
	 * 
	 * @param fileName
	 *            Name of persisted Playlist file.
	 * @param maxAgeMillis
	 *            Maximum age permitted for persisted Playlist.
	 * @return Loaded Playlist.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		// Returns null unless a file with data loads, is not cancelled, and passes the age check.
		Playlist loadedPlaylist = null;
		
		this.playlistStore = new Playlist.PlaylistLoader();
		
		if (this.playlistStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				this.playlistStore.load(this, fileName);

				// Do not create a playlist if loading was cancelled or has no data.
				if ((this.playlistStore.isCancelled() || this.playlistStore
						.isFailed())) {
					if (this.playlistStore.isFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
					return loadedPlaylist;
				}

				// Example: saved at T and loaded at T + 90,000,000 ms with the default limit of
				// 86,400,000 ms gives an age above the limit, so STALE. A save time later than now
				// gives a negative age, which is also STALE.
				long persistedPlaylistAge = now
						- this.playlistStore.timestamp;

				// Persisted file older than the time limit (or dated in the future)?
				if ((maxAgeMillis > 0) && (persistedPlaylistAge < 0 || persistedPlaylistAge > maxAgeMillis)) {
					// A stale file is never turned into a Playlist.
					this.setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = this.playlistStore.createPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
										    
				    // AudioService is told only about fresh playlists, and before the LOADED
				    // broadcast goes out.
				    AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			} catch (FileNotFoundException fne) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}

	/**
	 * Saves a Playlist to file.
	 * 
	 * @param playlist
	 *            Playlist to save.
	 * @param fileName
	 *            Name to use when storing persisted Playlist file.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		boolean error = (playlist == null);
		
		if (!error && (fileName == null) || "".equals(fileName)) {
			error = true;
		}
			
		// Error?
		if (error) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		} 
		
		// Save the playlist to a local file.
		this.setStatus(PlaylistStatus.SAVING);
		
		// This replaces the loader held in playlistStore. While the status is SAVING, onDestroy
		// does not cancel it.
		this.playlistStore = new Playlist.PlaylistLoader(playlist);
		
		if (this.playlistStore == null) {
			return;
		} else {
			try {
				// Save to file.
				this.playlistStore.save(this, fileName);						
				// SAVED is set only when save() returns normally. On an IOException, execution
				// falls through to the error path below.
				this.setStatus(PlaylistStatus.SAVED);
				
				// Broadcast a "Saved Playlist" event message.
				broadcastSaved(fileName);				
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		// Error path.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Updates the status of PlaylistManager, storing it withing Shared Preferences,
	 * so that Activities can access the status. 
	 * @param status New value of playlist status.
	 */
	private void setStatus(PlaylistStatus status) {
		// Writing the status to preferences lets other components read it through getStatus()
		// without holding a reference to this service.
		this.status = status;
		putStatusPreference("STATUS", status);		
	}
	 	
	/**
	 * Stores a PlaylistStatus value in Shared Preferences.
	 * @param key Preference key.
	 * @param status PlaylistStatus value to store.
	 */
	private void putStatusPreference(String key, PlaylistStatus status) {
		// This file name must match the one read in getStatus().
		SharedPreferences prefs = this.getSharedPreferences("com.mellania.populerterlengkap2020.Audioplayer_1581088526_5172d5c30c.PlaylistManager", MODE_PRIVATE); 
		if (prefs == null) 
			return;
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (prefsEditor == null)
			return;
		prefsEditor.putString(key, status.name());
		// commit() writes synchronously, so the worker thread blocks until the new status is
		// stored and readable.
		prefsEditor.commit();
	}
	
	/**
	 * Gets the last saved status value from Shared Preferences.
	 * @param context The Context to use.
	 * @return last saved Status value.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		String key = "STATUS";
		
		// UNKNOWN is returned when nothing has been stored yet. valueOf throws
		// IllegalArgumentException if the stored name matches no enum constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mellania.populerterlengkap2020.Audioplayer_1581088526_5172d5c30c.PlaylistManager", MODE_PRIVATE);
		
		if ((prefs != null) && (prefs.contains(key))) {
			status = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Checks if the Playlist Manager is currently expanding a Playlist.
	 * @param context The Context to use.
	 * @return True if Playlist has been loaded from file, but is still being expanded. False if it's expanded or no Playlist is loaded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the last stored value, not the live field. The value outlives the service.
		return (Audioplayer_1581088526_5172d5c30c_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING);	
	}

	/**
	 * Checks if the Playlist Manager is currently loading OR expanding.
	 * @param context The Context to use.
	 * @return True if Playlist Manager is loading or expanding, or false otherwise.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here, and also as saving in isSaving().
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks if the Playlist Manager is currently saving OR expanding.
	 * @param context The Context to use.
	 * @return True if the Playlist Manager is currently saving or expanding the Playlist, or false otherwise.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates an Intent with ACTION_LOAD, in the current Context, using the
	 * specified parameters.
	 * 
	 * @param context
	 *            Current context.
	 * @param filename
	 *            Name of File is which to load the playlist.
	 * @return Intent that encapsulates the provided parameter values.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1581088526_5172d5c30c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the age check, so any saved playlist is loaded however old
		// it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Broadcasts a BROADCAST_SAVED message, including an appropriate extras.
	 * @param fileName Name of persisted playlist file.
	 */
	private void broadcastSaved(String fileName) {		
		Intent eventIntent = new Intent();
		eventIntent.setAction(BROADCAST_SAVED);
		eventIntent.addCategory("android.intent.category.DEFAULT");		
		eventIntent.putExtra(EXTRA_FILENAME, fileName);
		this.localBroadcastManager.sendBroadcast(eventIntent);		
	}
	
	/**
	 * Broadcasts a BROADCAST_ERROR message, including an appropriate extras.
	 * @param fileName (Optional) name of persisted playlist file.
	 * @param playlistId (Optional) ID of playlist.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// The status extra is the current field value, so callers must call setStatus() before
		// this method.
		Intent eventIntent = new Intent();
		eventIntent.setAction(BROADCAST_ERROR);
		eventIntent.addCategory("android.intent.category.DEFAULT");
		
		// Notification of ERROR broadcasts.
		eventIntent.putExtra(EXTRA_STATUS, status.name());
		// File name and ID are added only when non-null, so receivers must handle either extra
		// being absent.
		if (fileName != null) {
			eventIntent.putExtra(EXTRA_FILENAME, fileName);
		}				
		if (playlistId != null) {
			eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}			
		this.localBroadcastManager.sendBroadcast(eventIntent);		
	}
}
