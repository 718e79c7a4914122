/*
 * Runs playlist work in the background: loading a saved playlist file, expanding the loaded
 * playlist from string-array resources, and saving it again. Requests come in as intents and are
 * handled one at a time on the IntentService worker thread, while a cancel request is caught early
 * on the main thread and flags the running loader or expander. Results leave as local broadcasts.
 * Every status change is also written to private SharedPreferences, so other components can query
 * progress through the static read helpers. The current playlist is kept in a static field, so a
 * load, a later expand and a later save all work on the same object.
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
 * Queued intents are processed sequentially; onStartCommand and onDestroy run on the main thread
 * and touch the same fields as onHandleIntent, which is why those fields are volatile.
 */
public class Audioplayer_1581088526_ae7fcbc916_PlaylistManager extends IntentService {
	/**
	 * Mirrors the last value written by setStatus; onDestroy and broadcastError read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never cleared, so it affects the rest of this service
	 * instance's work.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives one service instance for as long as the process lives; load and
	 * expand replace it, and save writes it out.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1581088526_ae7fcbc916_PlaylistManager() {
		super("Audioplayer_1581088526_ae7fcbc916_PlaylistManager");
	}
	static void setLoadedPlaylist(Playlist value) {
		loadedPlaylist = value;
	}
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
    @Override
    public void onDestroy() {
		// A loader that is saving is left alone so a save in progress is not marked cancelled when
		// the service stops.
		if(this.status != PlaylistStatus.SAVING) {
	    	if(this.loader != null) {
		    	if(this.loader.isPending() || this.loader.isRunning()) {
		    		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    	}
	    	}
		}
		if(this.expander != null) {
	    	if(this.expander.isPending() || this.expander.isRunning()) {
	    		this.expander.cancel();
	    	}
		}
		super.onDestroy();		
    }	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
        	String action = intent.getAction();
        	// Cancel is handled here rather than in onHandleIntent because queued intents wait
        	// behind the running job; this path reaches the live loader or expander at once.
        	if (ACTION_CANCEL.equals(action)) {
        		// Cancel.
        		this.cancelled = true;
		    	if(this.loader != null) {
			    		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    	}
				if(this.expander != null) {
		    		this.expander.cancel();
				}
				this.stopSelf();
        	}
		}		
		// The cancel intent is still passed on and queued, but onHandleIntent has no branch for
		// it, so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
	        	String action = intent.getAction();
	        	if (ACTION_LOAD.equals(action)) {
	        		// Let's load the playlist from the given file.
	        		this.setStatus(PlaylistStatus.LOADING);
	        		String filename = intent.getStringExtra(EXTRA_FILENAME);
	        		// The default of 86,400,000 ms applies only when the extra is absent;
	        		// createLoadIntent always sends 0, which turns the age check off.
	        		long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600*1000); // 1 day default freshness.
	        		Playlist loadedPlaylist = null;
	        		if(filename == null || "".equals(filename)) {
	    	        	this.setStatus(PlaylistStatus.ERROR_LOADING);
	    	        	this.broadcastError(filename, null);
	        		}
	        		else {
	        			loadedPlaylist = this.loadPlaylist(filename, maxAgeMillis);
	        			// loadPlaylist returns null when cancelled without changing the status, so
	        			// cancellation is checked before the null result is treated as a
	        			// not-loaded case.
	        			if(this.cancelled || (this.loader != null && this.loader.isCancelled()) ||             
	        					(this.expander != null && this.expander.isCancelled())) {
	    	        		this.setStatus(PlaylistStatus.CANCELLED_LOADING);
	    	        		this.broadcastError(filename, null);
	        			}
	        			else if(loadedPlaylist == null) {
		    	        	// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
		    	        	// ERROR_LOADING.
		    	        	Intent notLoadedBroadcast = new Intent();
		    	        	notLoadedBroadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
		    	        	notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	        	notLoadedBroadcast.putExtra(EXTRA_STATUS, this.status.name());
		    	        	notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
		    	        	this.broadcastManager.sendBroadcast(notLoadedBroadcast);
	        			}
	        			else if(loadedPlaylist != null) {
		    	        	Intent loadedBroadcast = new Intent();
		    	        	loadedBroadcast.setAction(PLAYLIST_LOADED_BROADCAST);
		    	        	loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	        	// Published before the broadcast is sent, so receivers can fetch the
		    	        	// playlist with getLoadedPlaylist as soon as they get the id.
		    	        	Audioplayer_1581088526_ae7fcbc916_PlaylistManager.loadedPlaylist = loadedPlaylist;
		    	        	loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
		    	        	loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
		    	        	this.broadcastManager.sendBroadcast(loadedBroadcast);
	        			}
	        		}
	        	}
	        	else if (ACTION_EXPAND.equals(action)) {
	        		// Let's expand selected playlist.
	        		
	        		final int DEFAULT_RES_ID = 0;
	        		this.setStatus(PlaylistStatus.EXPANDING);
	        		// Expanding needs an earlier successful load; without one the request ends as
	        		// ERROR_EXPANDING with neither filename nor id.
	        		Playlist loadedPlaylist = Audioplayer_1581088526_ae7fcbc916_PlaylistManager.loadedPlaylist;
	        		String playlistId = null;
	        		if(loadedPlaylist == null) {
	    	        	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	    	        	this.broadcastError(null, null);
	        		}
	        		else {
		        		playlistId = loadedPlaylist.id;
		        		// All four resource ids must name string arrays; an absent extra falls
		        		// back to 0.
		        		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, DEFAULT_RES_ID);
		        		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, DEFAULT_RES_ID);
		        		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, DEFAULT_RES_ID);
		        		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, DEFAULT_RES_ID);
			        	String filename = intent.getStringExtra(EXTRA_FILENAME);
			        	// A null filename still passes the empty-string test, so saving is
			        	// attempted and savePlaylist then ends with ERROR_SAVING.
			        	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
	        			Playlist expandedPlaylist = null;
	        			// This only catches a cancel that arrived before expansion starts; a
	        			// cancel during expand is detected afterwards through the expander.
	        			if(this.cancelled) {
	    	        		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    	        		this.broadcastError(null, loadedPlaylist.id);
	    	        		return;
	        			}
	        			else if(loadedPlaylist != null) {
		        			Resources resources = this.getResources();
		        			if(resources != null) {
	            	        	this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
		        				if(this.expander != null) {
		                			String[] filesArray = resources.getStringArray(filesResId);
		                			String[] titlesArray = resources.getStringArray(titlesResId);
		                			String[] descriptionsArray = resources.getStringArray(descriptionsResId);
		                			String[] trackTypesArray = resources.getStringArray(trackTypesResId);
			                		this.expander.description = loadedPlaylist.description;
		                			this.expander.author = loadedPlaylist.author;
			                		this.expander.artwork = loadedPlaylist.artwork;
		                			this.expander.category = loadedPlaylist.category;
		    	        			// Metadata is copied from the loaded playlist onto the
		    	        			// expander before expand runs, so build() has it when it
		    	        			// creates the new playlist.
		    	        			expandedPlaylist = this.expander.expand(filesArray,
		    	        					titlesArray, descriptionsArray, trackTypesArray).build();
		        				}
		        			}
		    	        }
	        			if(this.expander != null && this.expander.isCancelled()) {
		    	        	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	        	this.broadcastError(null, playlistId);
	        			}
	        			else if(expandedPlaylist != null) {
		    	        	this.setStatus(PlaylistStatus.EXPANDED);
		    	        	// The audio service is told before the broadcast goes out.
		    	        	AudioService.onPlaylistExpanded(expandedPlaylist);
	
		        			if(expandedPlaylist != null) {
		        		    	Intent expandedBroadcast = new Intent();
		        		    	expandedBroadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
		        		    	expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
  	        					// The expanded playlist replaces the loaded one, so a later
  	        					// ACTION_SAVE writes the expanded version.
  	        					Audioplayer_1581088526_ae7fcbc916_PlaylistManager.loadedPlaylist = expandedPlaylist;
		        		    	expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		        		    	this.broadcastManager.sendBroadcast(expandedBroadcast);
		        			}
	
		        			if(saveAfterExpanding) {
		        				this.savePlaylist(expandedPlaylist, filename);
		        			}
	        			}
	        			else {
		    	        	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		    	        	this.broadcastError(null, playlistId);
	        			}
	        		}
	        	}
	        	else if (ACTION_SAVE.equals(action)) {
	        		// Let's save our (probably) expanded playlist.
	        		this.setStatus(PlaylistStatus.SAVING);
	        		// No local variable is in scope here, so this saves the static shared
	        		// playlist, whatever the last load or expand left there.
	        		this.savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        	}
		}
	}
	/**
	 * Returns the playlist only when loading finished and passed the age check; otherwise it
	 * returns null and the status says why (STALE, NOT_FOUND or ERROR_LOADING), or stays LOADING
	 * if the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
		Playlist loadedPlaylist = null;
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null) {
			try {
				// The time is taken before loading, so the age is measured against the moment the
				// request started.
				long millisecs = System.currentTimeMillis();
				this.loader.load(this, filename);
				if(!this.loader.isCancelled() && !this.loader.isFailed()) {
					long ageMillisecs = millisecs - this.loader.timestamp;
	
					// Check freshness and report.
					if(maxPlaylistAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxPlaylistAgeMillisecs)) {
		        		this.setStatus(PlaylistStatus.STALE);
					}
					else {
		    	        // Now create the playlist.
		        		loadedPlaylist = this.loader.createPlaylist(this);
		        		this.setStatus(PlaylistStatus.FRESH);
		
		            	AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
				else if(this.loader.isFailed()) {
	        		this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
        		// A missing file is reported apart from other read errors, which become
        		// ERROR_LOADING.
        		this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	        	this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	/**
	 * Ends with either SAVED and a saved broadcast, or ERROR_SAVING and an error broadcast
	 * carrying the filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
		if(playlistToSave == null || playlistFilename == null || "".equals(playlistFilename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
		    this.broadcastError(playlistFilename, null);
		}
		else {
			this.setStatus(PlaylistStatus.SAVING);
			// The saving loader is stored in the shared field so onDestroy can see it, and
			// onDestroy skips it while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlistToSave);
			if(this.loader != null) {
				try {
					this.loader.save(this, playlistFilename);
					this.setStatus(PlaylistStatus.SAVED);
		        	this.broadcastSaved(playlistFilename);
				} catch (IOException e) {
					e.printStackTrace();
		        	this.setStatus(PlaylistStatus.ERROR_SAVING);
		        	this.broadcastError(playlistFilename, null);
				}
			}
		}
	}
	/**
	 * Every change is written to preferences as well as to the field, so callers outside this
	 * instance see the same status.
	 */
	private void setStatus(PlaylistStatus value) {
		this.status = value;
    	this.putStatus(STATUS_KEY, value);
	}
	private void putStatus(String key, PlaylistStatus value) {
    	SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	if(preferences != null) { 
        	SharedPreferences.Editor editor = preferences.edit();
        	if(editor != null) {
        		editor.putString(key, value.name());
        		// commit() writes synchronously, so the stored status is current before the
        		// following broadcast is sent.
        		editor.commit();
        	}
    	}
	}
	/**
	 * Returns UNKNOWN until the first status has been stored; stored values come only from
	 * setStatus, so they are always valid enum names for valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

			SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	    	if(preferences != null && preferences.contains(STATUS_KEY)) {
	    		String statusName = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
	    		status = PlaylistStatus.valueOf(statusName);
	    	}
		return status;
	}
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Builds an explicit intent for this service that loads a file without any freshness limit.
	 */
	static Intent createLoadIntent(Context context,  String filename) {
        Intent loadIntent =  new Intent(ACTION_LOAD, null, context, Audioplayer_1581088526_ae7fcbc916_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // No age limit.
        return loadIntent;
	}
    private void broadcastSaved(String playlistFilename) {
    	Intent savedBroadcast = new Intent();
    	savedBroadcast.setAction(PLAYLIST_SAVED_BROADCAST);
    	savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	savedBroadcast.putExtra(EXTRA_FILENAME, playlistFilename);
    	this.broadcastManager.sendBroadcast(savedBroadcast);
    }
    /**
     * The current status name is always attached so receivers can tell which stage failed and why;
     * filename and id are added only when known.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
    	Intent errorBroadcast = new Intent();
    	errorBroadcast.setAction(ERROR_BROADCAST);
    	errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	errorBroadcast.putExtra(EXTRA_STATUS, this.status.name());
    	if(playlistFilename != null) {
    		errorBroadcast.putExtra(EXTRA_FILENAME, playlistFilename);
    	}
    	if(playlistId != null) {
    		errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	this.broadcastManager.sendBroadcast(errorBroadcast);
    }
	  
    /**
     * Shared prefix for action and broadcast names; receivers must filter on the full constants
     * below.
     */
    public static String getActionPrefix() {
    	return "com.mellania.populerterlengkap2020.Audioplayer_1581088526_ae7fcbc916.PlaylistManager.";
    }
    /**
     * Request actions are private, so intents for these actions come from code in this class.
     */
    private static final String
    ACTION_LOAD = getActionPrefix() + "action.LOAD",
    ACTION_EXPAND = getActionPrefix() + "action.EXPAND",
    ACTION_SAVE = getActionPrefix() + "action.SAVE",
    ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    
    /**
     * Public so receivers can register for these local broadcasts.
     */
    public static final String
    ERROR_BROADCAST = getActionPrefix() + "broadcast.ERROR",
    PLAYLIST_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_LOADED",
    PLAYLIST_NOT_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
    PLAYLIST_SAVED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_SAVED",
    PLAYLIST_EXPANDED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String
    EXTRA_PREFIX = "com.mellania.populerterlengkap2020.PlaylistManager.extra.";
    
    private static final String
    EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
    EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
    EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
    EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
    EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
    EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
    EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
    EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    
    public static final String
    EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * The single preferences key under which setStatus stores and readStatus reads the status
     * name.
     */
    private static final String 
	STATUS_KEY = "STATUS";

    private static final String
    PREFERENCES_NAME = "com.mellania.populerterlengkap2020.Audioplayer_1581088526_ae7fcbc916.PlaylistManager";
}
