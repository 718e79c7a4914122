/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts that carry the filename, playlist id
 * or status name. A LOAD reads a file, keeps the playlist only if it is fresh enough and hands it
 * to AudioService. An EXPAND builds tracks for the static loadedPlaylist from four string-array
 * resources, and a SAVE writes loadedPlaylist back to a file, so both depend on an earlier
 * successful load, an expansion or setLoadedPlaylist. Each status change is persisted to
 * SharedPreferences so other components can poll it through readStatus and the is* helpers. CANCEL
 * is caught in onStartCommand so it reaches work already in progress.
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

public class Audioplayer_1581088526_ffe3c9fe64_PlaylistManager extends IntentService {

    // Actions & broadcast signals
    private static final String PREFS_NAME = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_ffe3c9fe64.PlaylistManager";
    /**
     * All action and broadcast names share this prefix, which getActionPrefix exposes so receivers
     * can match them.
     */
    private static final String PREFIX = PREFS_NAME + '.';
    private static final String ACTION_LOAD =         PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND =       PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =         PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL =       PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED =       PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =   PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =     PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =        PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =                 PREFIX + "broadcast.ERROR";

    // Progress & status info
    private LocalBroadcastManager broadcaster;
    /**
     * Last status set by setStatus, used for the status extra of broadcasts, while the persisted
     * copy serves readers outside this instance. It is volatile because onDestroy reads it on the
     * main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent on the main thread and checked by the worker between the steps of
     * LOAD and EXPAND.
     */
    private volatile boolean cancelled;

    // Parameters
    public static final String PARAM_FILENAME = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILENAME";
    public static final String PARAM_MAX_AGE_MILLISECS = "com.mellania.populerterlengkap2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PARAM_PLAYLIST_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PARAM_FILES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID = "com.mellania.populerterlengkap2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String PARAM_SAVE_AFTER_EXPANDING = "com.mellania.populerterlengkap2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String STATUS_EXTRA = "com.mellania.populerterlengkap2020.PlaylistManager.extra.STATUS";

    // Others
    private static final String STATUS_KEY = "STATUS";


    public Audioplayer_1581088526_ffe3c9fe64_PlaylistManager() {
        super("Audioplayer_1581088526_ffe3c9fe64_PlaylistManager");
    }


    /**
     * Static so it outlives the service instance: the loaded and expanded broadcasts store their
     * playlist here, and later EXPAND and SAVE requests read it.
     */
    private static Playlist loadedPlaylist;


    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() { return loadedPlaylist; }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast* method sends through this instance, so it must exist before any intent
        // is handled.
        broadcaster=LocalBroadcastManager.getInstance(this);
    }


    /**
     * The current worker objects, replaced by each load, save or expand; volatile so the
     * main-thread cancel paths see the object the worker is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    @Override
    public void onDestroy() {
        // Cancel normal loading/expanding on service destruction (so if the service is stopped)
        if (status != PlaylistStatus.SAVING) {
            // Skipped while SAVING because savePlaylist reuses the loader field as its writer, so
            // destroying the service does not mark a save in progress as cancelled.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL acts
            // on the request the worker is running instead of waiting behind it. The super call
            // still queues the intent, and onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) {
                // Cancel normal loading/expanding
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Defaults to one day (86400000 ms) when no max age is given; createLoadIntent
                // passes 0, which turns the freshness check off in loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 86400000L);
                // This local shadows the static field; the static one is set only when
                // broadcastLoaded runs.
                Playlist loadedPlaylist = null;
                // A missing or empty filename fails at once with ERROR_LOADING, without touching
                // the disk.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load playlist from disk
                    loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked after the read, so a CANCEL that arrived during the
                    // load yields CANCELLED_LOADING and an error broadcast even if the read
                    // completed. The expander is checked too because the same CANCEL cancels both.
                    if ((cancelled) || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Loading cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Broadcast the loaded playlist status (loaded or not)
                        if (loadedPlaylist != null) {
                            broadcastLoaded(loadedPlaylist, filename);
                        } else {
                            // The broadcast carries the status left by loadPlaylist, such as
                            // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
                            // was loaded.
                            broadcastNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static field, which needs a playlist from an earlier load or
                // expansion; with none the request ends with ERROR_EXPANDING.
                final Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // A missing id defaults to 0, so callers are expected to supply all four array
                // resource ids.
                final int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Saving needs the flag and a non-empty filename; a null filename passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                final boolean save = !"".equals(filename)
                        && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    // Expanding cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    // Get string arrays from resource ids
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Expand the playlist
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Copy the playlist properties to the expander
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Tested before the null check so a cancellation reported by the expander takes
                // precedence over whatever expand returned.
                if ((expander != null) && (expander.isCancelled())) {
                    // Expanding cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // Set status to EXPANDED
                    setStatus(PlaylistStatus.EXPANDED);
                    // Send playlist to audio service
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // Broadcast expanded playlist
                    broadcastExpanded(expandedPlaylist);
                    // Save playlist on disk
                    if (save) {
                        // Saving happens after the EXPANDED broadcast, so receivers get that first
                        // and a separate SAVED or ERROR broadcast later; this is why isBusySaving
                        // treats EXPANDING as busy.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // Set status to EXPANDING ERROR
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Saves whichever playlist was last loaded or expanded; with none, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Creates a new loader, reads the file, and returns the playlist only when it is fresh; on any
     * other outcome it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long t0 = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancelled read leaves playlist null and the status unchanged, a failed one sets
                // ERROR_LOADING. The caller then broadcasts either NOT_LOADED or the cancellation.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // If not cancelled
                    long ageMillisecs = t0 - this.loader.timestamp;
                    // Example: with a max age of 86400000, a file stamped 90000000 ms before t0 is
                    // STALE, and so is one stamped after t0 (negative age); a max age of 0 or less
                    // accepts any age.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        // Playlist is NOT fresh
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Playlist is fresh, load it
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Hand it to the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before IOException, its superclass, so a missing file gets NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a PlaylistLoader wrapping the playlist; replacing the loader field makes
     * onStartCommand and onDestroy act on this writer.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                // Stays false when save throws an IOException, which routes that failure to the
                // single ERROR_SAVING broadcast below.
                boolean saveSuccess = false;
                try {
                    this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    saveSuccess = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (!saveSuccess) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }


    /**
     * All status changes go through here so the in-memory value and the persisted copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit updates the preferences synchronously, so a readStatus called right after
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; the stored string must be a PlaylistStatus
     * name, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((sharedPref != null) && (sharedPref.contains(STATUS_KEY))) {
            String statusString = sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as busy loading because an expansion produces the playlist that is
        // handed to AudioService.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as busy saving because an expansion may save its result when
        // PARAM_SAVE_AFTER_EXPANDING is set.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * A max age of 0 disables the freshness check, so a load started this way accepts the file
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581088526_ffe3c9fe64_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, filename);
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }



    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored in the static field before sending, so a receiver that reacts with EXPAND or
            // SAVE finds this playlist.
            loadedPlaylist = playlist;
            intent.putExtra(PARAM_FILENAME, filename);
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        intent.putExtra(PARAM_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the loaded playlist with the expanded one before sending, so a later SAVE
            // writes the expanded tracks.
            loadedPlaylist = playlist;
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries the status name at the moment of sending, plus the filename and playlist id only
     * when known, so receivers have to handle either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) {
            intent.putExtra(PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

}
