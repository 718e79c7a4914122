/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a saved playlist
 * and checks its age, EXPAND builds a full playlist from four parallel string-array resources, and
 * SAVE writes the current playlist to a file. The jobs share the static currentPlaylist, so EXPAND
 * and SAVE act on whatever LOAD or a caller stored there last. Every step records a PlaylistStatus
 * both in memory and in private SharedPreferences, where the static helpers read it, and results
 * go out as local broadcasts. CANCEL bypasses the queue in onStartCommand and marks the active
 * loader or expander cancelled.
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
 * Custom service for loading, expanding and saving Playlist objects in a background thread.
 *           Expands a playlist from string array resources.
 */
public class Audioplayer_1581088526_7c086a9b30_PlaylistManager extends IntentService
{
	// CONSTANTS
	private static final String ACTION_PREFIX = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_7c086a9b30.PlaylistManager.";
	/**
	 * Preferences file that holds only the last status under KEY_STATUS, so other components can
	 * query it through getStatus without binding to the service.
	 */
	private static final String SHARED_PREFS_NAME = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_7c086a9b30.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Command actions end in "action." and the replies this service sends end in "broadcast.", all
	 * under ACTION_PREFIX.
	 */
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String EXTRA_FILENAME = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mellania.populerterlengkap2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.PLAYLIST_ID";
	static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	// END OF CONSTANTS
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by cancel() on the main thread while the worker may be mid-job; the worker checks it
	 * after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the latest LOAD or the saver built by savePlaylist, so onDestroy and
	 * cancel can reach whichever one is working.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Shared by all requests and the static accessors: LOAD and EXPAND replace it, while SAVE and
	 * EXPAND read it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1581088526_7c086a9b30_PlaylistManager()
	{
	    super("Audioplayer_1581088526_7c086a9b30_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

    @Override
   	public void onDestroy()
   	{
   		// Tell the PlaylistLoader and the PlaylistExpander to stop working
   		// or else they will continue working until their tasks are done.
   		if (status != PlaylistStatus.SAVING && loader != null)
   		{
   			if (loader.isRunning() || loader.isPending())
   			{
   				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
   			}
   		}

   		if (expander != null)
   		{
   			if (expander.isRunning() || expander.isPending())
   			{
   				expander.cancel();
   			}
   		}

   		super.onDestroy();
   	}

    /*
    The system calls this method when another component, such as an activity, requests that the service be started
    ,by calling startService(). Once this method executes, the service is started and can run in the background
    indefinitely. If you implement this, it is your responsibility to stop the service when its work is done,
    by calling stopSelf() or stopService(). (If you only want to provide binding, you don't need to implement this method)
    */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		// CANCEL must act here on the main thread, because onHandleIntent runs queued intents one
		// by one and would reach it only after the job it is meant to stop.
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancel(intent);
			}
		}

    	// The intent, CANCEL included, is still queued for onHandleIntent, which does nothing with
    	// CANCEL.
    	return super.onStartCommand(intent, flags, startId);
    }

    /*
    This method is invoked on the worker thread with a request to process.
    Only one Intent is processed at a time, but the processing happens on a
    worker thread that runs independently from other application logic.
    So, if this code takes a long time, it will hold up other requests to
    the same IntentService, but it will not hold up anything else.
    When all requests have been handled, the IntentService stops itself,
    so you should not call stopSelf().
    */
    @Override
    protected void onHandleIntent(Intent intent)
    {
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before any work, so isLoadingOrExpanding sees it while the
				// load runs.
				setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day (86400000 ms); createLoadIntent passes 0,
				// which turns the age check off.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				final boolean errorLoading = filename == null || "".equals(filename);

				if (errorLoading)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					// An empty filename is sent in the error, while a null one leaves the extra
					// out.
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation is seen through the service flag or through either worker; a
				// playlist read before the cancel arrived is then dropped and not stored.
				final boolean wasCancelled = cancelled ||
											(loader != null && loader.isCancelled()) ||
											(expander != null && expander.isCancelled());
				if (wasCancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				else if (playlist == null)
				{
					// Status is then STALE, NOT_FOUND or ERROR_LOADING.
					final Intent reply = new Intent();
					reply.setAction(ACTION_PLAYLIST_NOT_LOADED);
					reply.addCategory(Intent.CATEGORY_DEFAULT);
					// The status name lets receivers tell a stale file from a missing or
					// unreadable one.
					reply.putExtra(EXTRA_STATUS, status.name());
					reply.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(reply);
					return;
				}

				// Playlist has been loaded successfully.
				if (playlist != null)
				{
					final Intent reply = new Intent();
					reply.setAction(ACTION_PLAYLIST_LOADED);
					reply.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before broadcasting so receivers that call getCurrentPlaylist get
					// this playlist.
					Audioplayer_1581088526_7c086a9b30_PlaylistManager.currentPlaylist = playlist;
					reply.putExtra(EXTRA_FILENAME, filename);
					reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(reply);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever LOAD or setCurrentPlaylist left here; with nothing
				// there it fails with ERROR_EXPANDING.
				final Playlist playlist = Audioplayer_1581088526_7c086a9b30_PlaylistManager.currentPlaylist;

				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = playlist.id;
				// The four ids name string arrays that are read as parallel lists of URLs, titles,
				// descriptions and track types; a missing extra defaults to 0.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty filename; a null filename still passes
				// here, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null)
				{
					final Resources res = getResources();

					if (res != null)
					{
						// Assigned to the field before expanding so cancel or onDestroy can stop
						// it partway through.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

						if (expander != null)
						{
							final String[] audioUrls = res.getStringArray(filesResId);
							final String[] audioTitles = res.getStringArray(titlesResId);
							final String[] audioDescriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							// Metadata is copied from the loaded playlist; only the track list is
							// rebuilt from the resources.
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.artwork = playlist.artwork;
							expander.category = playlist.category;
							expandedPlaylist = expander.expand(audioUrls, audioTitles, audioDescriptions, trackTypes).build();
						}
					}
				}

				// A cancel during expand() is reported as CANCELLED_EXPANDING even if expand()
				// still produced a playlist.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// Playlist has been expanded successfully.
				if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast, and currentPlaylist is replaced
					// so that a later SAVE writes the expanded version.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null)
					{
						final Intent reply = new Intent();
						reply.setAction(ACTION_PLAYLIST_EXPANDED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1581088526_7c086a9b30_PlaylistManager.currentPlaylist = expandedPlaylist;
						reply.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(reply);
					}

					if (saveAfterExpanding)
					{
						// Runs after the EXPANDED broadcast, so the status moves on to SAVING and
						// then to SAVED or ERROR_SAVING, each with its own broadcast.
						savePlaylist(expandedPlaylist, filename);
					}

					return;
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds at this point; if it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(Audioplayer_1581088526_7c086a9b30_PlaylistManager.currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

    /**
     * Runs on the main thread from onStartCommand; the job in onHandleIntent notices the cancel
     * through the flag or through the cancelled worker states.
     */
    private void cancel(Intent intent)
    {
		cancelled = true;

		if (loader != null)
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null)
		{
			expander.cancel();
		}

		stopSelf(); // stop service immediately
    }

    /**
     * Returns the playlist only when the file loads and is fresh enough. Every other outcome
     * returns null and leaves a status saying why, except a cancel, which leaves LOADING for the
     * caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null)
		{
			try
			{
				// Time is read before load() so the time spent reading the file does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.isFailed()) return null;
				final long diffTime = now - loader.timestamp;

				// Example: with the one-day limit of 86400000 ms, a file saved 90000000 ms ago is
				// STALE, and so is a timestamp in the future (a negative difference); a limit of 0
				// or less accepts any age.
				if (maxAgeMillisecs > 0 && (diffTime < 0 || diffTime > maxAgeMillisecs))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					result = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Invalid input is reported as ERROR_SAVING with an error broadcast, and nothing is
		// written.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The loader field is reused for the saver, which is why onDestroy leaves it alone while
		// SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory copy used by broadcasts and the stored copy used by getStatus in step;
	 * every status change goes through here.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		storeStatus(KEY_STATUS, newStatus);
	}

	private void storeStatus(String key, PlaylistStatus value)
	{
		final SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit() writes synchronously, so the new status is persisted before the worker
				// moves on.
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1581088526_7c086a9b30_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so it answers even when the service is not running and may
	 * reflect the last job of an earlier run; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx)
   	{
   		PlaylistStatus status = PlaylistStatus.UNKNOWN;
   		final SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

   		if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS))
   		{
   			final String result = sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
   			status = PlaylistStatus.valueOf(result);
   		}

   		return status;
   	}

	static boolean isExpanding(ContextWrapper ctx)
   	{
   		return getStatus(ctx) == PlaylistStatus.EXPANDING;
   	}

   	static boolean isLoadingOrExpanding(ContextWrapper ctx)
   	{
   		final PlaylistStatus status = getStatus(ctx);
   		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   	}

   	static boolean isSavingOrExpanding(ContextWrapper ctx)
   	{
		final PlaylistStatus status = getStatus(ctx);
   		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   	}

   	/**
   	 * Builds a LOAD request with a max age of 0, so the loaded file is never rejected as stale.
   	 */
   	static Intent createLoadIntent(Context ctx, String filename)
   	{
   		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1581088526_7c086a9b30_PlaylistManager.class);
   		intent.putExtra(EXTRA_FILENAME, filename);
   		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
   		return intent;
   	}

	private void broadcastSaved(String filename)
	{
		final Intent reply = new Intent();
		reply.setAction(ACTION_PLAYLIST_SAVED);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(reply);
	}

	/**
	 * The filename and the playlist id are added only when known, so receivers must allow for
	 * either one being absent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent reply = new Intent();
		reply.setAction(ACTION_ERROR);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) reply.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) reply.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(reply);
	}

	public static String getActionPrefix() { return ACTION_PREFIX; }
}
