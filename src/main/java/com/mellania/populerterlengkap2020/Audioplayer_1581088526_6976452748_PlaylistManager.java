/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, reporting each outcome
 * through LocalBroadcastManager and storing a PlaylistStatus in shared preferences. A LOAD intent
 * reads a stored playlist through a PlaylistLoader and, if it is fresh enough, keeps it in the
 * static currentPlaylist. EXPAND builds a new playlist from four string-array resources plus
 * currentPlaylist's metadata, and can save it afterwards. SAVE writes currentPlaylist to a file.
 * EXPAND and SAVE therefore need an earlier successful LOAD or setCurrentPlaylist call. CANCEL is
 * handled in onStartCommand on the main thread, so it can reach a loader or expander that is
 * already running, while the static status helpers let other components query the last recorded
 * status.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mellania.populerterlengkap2020.Playlist.PlaylistExpander;
import com.mellania.populerterlengkap2020.Playlist.PlaylistLoader;
import com.mellania.populerterlengkap2020.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so load, expand
 * and save requests never overlap within one instance; only onStartCommand and onDestroy run on
 * the main thread.
 */
public class Audioplayer_1581088526_6976452748_PlaylistManager extends IntentService {
    
    // Action prefix
    static final String ACTION_PREFIX = 
            "com.mellania.populerterlengkap2020.Audioplayer_1581088526_6976452748.PlaylistManager.";
    
    // Action types
    public static final String ACTION_LOAD = 
            ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = 
            ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = 
            ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = 
            ACTION_PREFIX + "action.CANCEL";

    // Broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED"; 
    public static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED"; 
    /**
     * Error broadcasts carry EXTRA_STATUS, whose value is what tells a cancellation apart from a
     * loading, expanding or saving error.
     */
    public static final String BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR"; 
    
    // Intent parameters
    public static final String EXTRA_PREFIX =    
            "com.mellania.populerterlengkap2020.PlaylistManager.";    
    public static final String EXTRA_FILENAME = 
            EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = 
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = 
            EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";    
    public static final String EXTRA_STATUS = 
            EXTRA_PREFIX + "extra.STATUS";    
    private static final String STATUS = "STATUS";    

    private static final String PREFERENCE =
            "com.mellania.populerterlengkap2020.Audioplayer_1581088526_6976452748.PlaylistManager";
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Static so the loaded playlist outlives this service instance; a later EXPAND or SAVE handled
     * by a new instance still finds it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because these are assigned on the worker thread but read and cancelled from
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile PlaylistLoader store;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL request and never reset, so every later LOAD or EXPAND handled by the
     * same instance reports cancellation.
     */
    private volatile boolean cancelled;
    
    // Playlist load/expand/save status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Setters/getters for current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist; 
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist; 
    }

    /**
     * Default constructor
     */
    public Audioplayer_1581088526_6976452748_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1581088526_6976452748_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Service lifecyle callbacks
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // The broadcast helpers depend on this field, and onCreate always runs before
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Interrupt a running loader unless a save is in progress,
        // and cancel a running expansion.
        if (this.status != PlaylistStatus.SAVING && this.store != null) {
            if (this.store.isPending() || this.store.isRunning()) {
                // The loader is signalled by writing its state field directly; loadPlaylist and
                // onHandleIntent notice it through isCancelled after load returns.
                this.store.state = LoaderState.CANCELLED;
            }
        }
        if ((this.expander != null) && 
                (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Handles a cancel request immediately, before queued intents run
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent is queued, so a cancel takes effect on work already in
        // progress instead of waiting behind it. The cancel intent is still passed to super and
        // queued, but onHandleIntent ignores it because it matches none of the three actions.
        if (intent != null) {
            String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                
                if (this.store != null) {
                    this.store.state = LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                
                // Asking the service to stop leads to onDestroy, which repeats the cancellation
                // checks.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Intent is waiting, start load, expand or save 
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist = null;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliseconds = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // 1 day
                
                // A null or empty filename is reported as ERROR_LOADING; broadcastError leaves out
                // the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // createLoadIntent passes a max age of 0, which turns off the staleness check in
                // loadPlaylist; intents without the extra fall back to the default.
                playlist = loadPlaylist(filename, maxAgeMilliseconds);
                // Checked after the load returns because a cancel can arrive while it runs. Any
                // flag, whether from the service, the loader, or an expander left over from an
                // earlier EXPAND in this instance, discards the result and reports
                // CANCELLED_LOADING.
                if (cancelled || (store != null && store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // A null result means the playlist was stale, not found or failed to load; the
                // status extra tells receivers which one.
                if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
                else {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only on success, so a failed load keeps the
                        // previous playlist. Receivers get just the id and read the playlist
                        // through getCurrentPlaylist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Callers must supply all four array resource ids; getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, such as the
                    // default 0.
                    int filesResID =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = 
                            intent.getStringExtra(EXTRA_FILENAME);
                    
                    // A missing filename extra is null, which passes the empty check, so saving is
                    // requested anyway and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = 
                            !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived while an earlier intent was running stops the
                    // expansion before it starts.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        
                        if (resources != null) {
                            // A new expander is made for each request and kept in the field so a
                            // cancel can reach it during expand. The loaded playlist's metadata is
                            // copied onto it so the built playlist keeps its category, author,
                            // description and artwork.
                            this.expander =
                                new PlaylistExpander(playlist.id, playlist.name);
                            
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                this.expander.category = playlist.category;
                                this.expander.author = playlist.author;
                                this.expander.description = playlist.description;
                                this.expander.artwork = playlist.artwork;
                                playlist
                                    = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    // Checked after expand because a cancel from the main thread can land while it
                    // runs; whatever expand returned is discarded.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; then the expanded playlist replaces
                        // currentPlaylist and listeners receive its id.
                        AudioService.onPlaylistExpanded(playlist);
                        
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        
                        // The save runs in the same worker call, so the status moves from EXPANDED
                        // through SAVING, and savePlaylist sends its own saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                            return;
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING before the save starts keeps onDestroy from cancelling the loader
                // during the write. A null currentPlaylist or filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
        }
    }
    
    /**
     * Loads the playlist stored under the specified filename
     * 
     * @param filename filename of the stored playlist
     * @return playlist, or null if it cannot be loaded or is stale
     */ 
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Sets STALE, FRESH, NOT_FOUND or ERROR_LOADING. A cancelled read returns null and leaves
        // the status as it was.
        Playlist playlist = null;
        
        // A fresh loader per call, held in the field so a cancel can reach it while load runs.
        this.store = new PlaylistLoader();
        if (this.store != null) {
            try {
                // The time is read before loading, so time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                this.store.load(this, filename);
                
                if (this.store.isCancelled() || this.store.isFailed()) {
                    // Interrupted; nothing to return.
                    if (this.store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                
                // Example: with a timestamp 1000 ms before now and a max age of 86400000, age is
                // 1000 and the playlist is FRESH. A timestamp in the future gives a negative age
                // and marks it STALE. A max age of 0 or less skips the check entirely.
                long age = now - this.store.timestamp;
                
                // Mark the playlist stale if it is older than the allowed age
                if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                }   
                else {
                    playlist = this.store.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists; a stale one is never built.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    /**
     * Saves the specified playlist under the specified filename
     * 
     * @param playlist playlist to save
     * @param filename file to save it to
     */ 
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // The loader field now holds the saving loader; onDestroy leaves it alone because the
        // status is SAVING.
        this.store = new PlaylistLoader(playlist);
        
        if (this.store == null) {
            return;
        }
        
        try {
            this.store.save(this, filename);
            // Success returns here, so reaching the lines after the catch means save threw an
            // IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Save playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // Callers must set the status before broadcastError, because that broadcast copies the
        // current status.
        this.status = status;
        saveStatus(STATUS, status);
    }

    /**
     * Save given playlist status
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(PREFERENCE, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();
            if (prefEditor != null) {
                prefEditor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so readStatus in other
                // components sees the new value once this returns.
                prefEditor.commit();
            }
        }
    }
    
    /**
     * Read the last saved playlist status from the preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCE, MODE_PRIVATE);
        if (preferences != null) {
            // Returns UNKNOWN when nothing was stored yet. Stored values come from saveStatus as
            // enum names, which valueOf accepts.
            if (preferences.contains(STATUS)) {
                status = 
                    PlaylistStatus.valueOf(
                            preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    /**
     * Is the manager currently expanding a playlist?
     */
    static boolean isExpanding(ContextWrapper context) {
        // These helpers report the last persisted status, not whether the service is currently
        // running.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Is the manager currently loading a playlist?
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as loading here, and isSaving below counts it as saving too.
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Is the manager currently saving a playlist?
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }
   
    /**
     * Create default intent to load playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent that starts this service. Its max age of 0 makes loadPlaylist accept
        // a playlist of any age.
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1581088526_6976452748_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }
    
    /**
     * Broadcast that the playlist is saved
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Broadcast that an error occurred
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // The status name is read from the field, so it reflects the last setStatus call.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    static public String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
