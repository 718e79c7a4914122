/*
 * Checks each of the eight playlist managers by sending it action intents and recording the local
 * broadcasts it sends back as strings such as "ERROR ERROR_SAVING". The managers' static playlist
 * and status accessors are reached by reflection, since their names differ from one manager to
 * another. Every check sends one intent, runs it to completion on the worker looper, delivers the
 * broadcasts, and then compares and clears the recorded events. The steps for one manager depend
 * on each other in order: the expand writes the file that the loads read, and the cancel changes
 * how later intents are handled.
 */
package com.mellania.populerterlengkap2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives each of the eight playlist managers as Android does: started with an intent, the work
 * done on the IntentService's worker looper, the results read from its local broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Suffixes of the eight players. Each one names a manager class and its resource arrays.
	 */
	private static final String[] HASHES = { "5172d5c30c", "48366a6334", "6976452748", "7c086a9b30",
			"a84602376b", "ae7fcbc916", "cd48054eb1", "ffe3c9fe64" };
	/**
	 * The prefix for every extra key is the same for all managers, while the action prefix is
	 * asked from each manager.
	 */
	private static final String EXTRA = "com.mellania.populerterlengkap2020.PlaylistManager.extra.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver in arrival order and emptied by take(), so each check sees only the
	 * events of its own sends.
	 */
	private final List<String> events = new ArrayList<String>();
	private ServiceController<IntentService> controller;
	private Class<?> manager;
	private String prefix;
	/**
	 * Raised before every start so each startCommand gets a new start id.
	 */
	private int startId;

	@Test
	public void eachManagerExpandsSavesLoadsCancelsAndReportsFailures() throws Exception {
		for (String hash : HASHES) {
			start(hash);
			String name = "playlist_" + hash;
			Resources res = app.getResources();
			String[] files = res.getStringArray(array("files_", hash));
			String[] titles = res.getStringArray(array("titles_", hash));
			String[] descriptions = res.getStringArray(array("descriptions_", hash));
			String[] trackTypes = res.getStringArray(array("track_types_", hash));

			// EXPAND the current playlist from the player's arrays, then save it.
			Playlist current = new Playlist("id_" + hash, "Player " + hash);
			current.description = "d";
			current.author = "a";
			current.artwork = "art.png";
			current.category = "c";
			setPlaylist(current);
			send(expand(hash, name));
			// With SAVE_AFTER_EXPANDING set, one intent produces two broadcasts, the expand first
			// and then the save.
			assertEquals(hash, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), take());
			Playlist expanded = getPlaylist();
			assertEquals(hash, files.length, expanded.tracks.size());
			assertTrue(hash, app.getFileStreamPath(name).length() > 0);
			for (int i = 0; i < files.length; i++) {
				AudioItem item = expanded.tracks.get(i);
				// Track i takes the i-th entry of each of the four arrays.
				assertEquals(hash, Arrays.asList(files[i], titles[i], descriptions[i], trackTypes[i]),
						Arrays.asList(item.path, item.title, item.description, item.trackType));
			}

			// LOAD it back: the current playlist is the saved one, AudioService keeps it.
			setPlaylist(null);
			// The load with max age 0 succeeds just after saving, so 0 does not reject a fresh
			// file.
			send(load(name, 0L));
			assertEquals(hash, Arrays.asList("PLAYLIST_LOADED"), take());
			Playlist loaded = getPlaylist();
			// Compared field by field through describe(), since the loaded tracks are new objects.
			assertEquals(hash, describe(expanded), describe(loaded));
			assertEquals(hash, Arrays.asList("id_" + hash, "Player " + hash, "d", "a", "art.png", "c"),
					Arrays.asList(loaded.id, loaded.name, loaded.description, loaded.author, loaded.artwork, loaded.category));
			// Both lookups return the same instance, so the manager stores the very playlist it
			// loaded with AudioService.
			assertSame(hash, loaded, AudioService.getPlaylist(loaded.id));

			// Files that cannot give a playlist, and a name that cannot be loaded.
			Thread.sleep(20);
			send(load(name, 5L));
			assertEquals(hash, Arrays.asList("PLAYLIST_NOT_LOADED STALE"), take());
			send(load("missing_" + hash, 0L));
			assertEquals(hash, Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), take());
			write("corrupt_" + hash, new byte[] { 1, 2, 3 });
			send(load("corrupt_" + hash, 0L));
			// Three arbitrary bytes cannot be read as a playlist, so the file exists but the load
			// fails.
			assertEquals(hash, Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), take());
			write("empty_" + hash, new byte[0]);
			send(load("empty_" + hash, 0L));
			assertEquals(hash, Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), take());
			// An empty file name yields the general ERROR broadcast, not PLAYLIST_NOT_LOADED.
			send(load("", 0L));
			assertEquals(hash, Arrays.asList("ERROR ERROR_LOADING"), take());

			// EXPAND without a current playlist; SAVE without a name.
			setPlaylist(null);
			send(expand(hash, name));
			assertEquals(hash, Arrays.asList("ERROR ERROR_EXPANDING"), take());
			setPlaylist(loaded);
			// A save with no FILENAME extra reports ERROR_SAVING.
			send(new Intent(app, manager).setAction(prefix + "action.SAVE"));
			assertEquals(hash, Arrays.asList("ERROR ERROR_SAVING"), take());

			// The status queries read the stored status.
			assertEquals(hash, PlaylistStatus.ERROR_SAVING, call("readStatus", "getStatus"));
			assertEquals(hash, false, call("isExpanding", "isExpanding"));
			// Writing the STATUS preference directly shows that the queries read it from storage.
			// commit() writes synchronously, so the value is visible at once.
			app.getSharedPreferences("com.mellania.populerterlengkap2020.Audioplayer_1581088526_" + hash
					+ ".PlaylistManager", Context.MODE_PRIVATE).edit().putString("STATUS", "EXPANDING").commit();
			assertEquals(hash, PlaylistStatus.EXPANDING, call("readStatus", "getStatus"));
			assertEquals(hash, true, call("isExpanding", "isExpanding"));

			// After CANCEL, a load in this service reports CANCELLED_LOADING and keeps no playlist;
			// an expand reports CANCELLED_EXPANDING once.
			setPlaylist(null);
			// CANCEL produces no broadcast of its own. Its effect shows only in the next intents
			// this service instance handles.
			send(new Intent(app, manager).setAction(prefix + "action.CANCEL"));
			send(load(name, 0L));
			assertEquals(hash, Arrays.asList("ERROR CANCELLED_LOADING"), take());
			assertNull(hash, getPlaylist());
			setPlaylist(loaded);
			send(expand(hash, name));
			assertEquals(hash, Arrays.asList("ERROR CANCELLED_EXPANDING"), take());
			assertEquals(hash, PlaylistStatus.CANCELLED_EXPANDING, call("readStatus", "getStatus"));
			// Destroyed so the next suffix's manager starts with a new controller and looper.
			controller.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private void start(String hash) throws Exception {
		manager = Class.forName("com.mellania.populerterlengkap2020.Audioplayer_1581088526_" + hash + "_PlaylistManager");
		// getActionPrefix is static, so it is invoked with no receiver.
		prefix = (String) manager.getMethod("getActionPrefix").invoke(null);
		controller = Robolectric.buildService((Class<IntentService>) manager).create();
		IntentFilter filter = new IntentFilter();
		// The five broadcast actions the tests expect, each under this manager's prefix.
		for (String b : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" }) {
			filter.addAction(prefix + "broadcast." + b);
		}
		// An intent matches a filter only if the filter holds every category of the intent, so
		// DEFAULT is listed here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		events.clear();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra(EXTRA + "STATUS");
				// Strips the prefix and "broadcast.", then appends the STATUS extra if any. For
				// example, broadcast.PLAYLIST_NOT_LOADED with STALE becomes "PLAYLIST_NOT_LOADED
				// STALE".
				events.add(intent.getAction().substring(prefix.length() + "broadcast.".length())
						+ (status == null ? "" : " " + status));
			}
		}, filter);
	}

	/** Starts the service with the intent, lets its worker handle it and delivers the broadcasts. */
	private void send(Intent intent) {
		controller.withIntent(intent).startCommand(0, ++startId);
		// The worker looper is IntentService's private field, read by reflection. Idling it runs
		// onHandleIntent for the queued intent.
		shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
		// Delivers the local broadcasts to the receiver on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> take() {
		// A copy is returned, since the list itself is cleared next.
		List<String> taken = new ArrayList<String>(events);
		events.clear();
		return taken;
	}

	/**
	 * maxAge is in milliseconds, and 0 gave no age limit in the checks above.
	 */
	private Intent load(String fileName, long maxAge) {
		return new Intent(app, manager).setAction(prefix + "action.LOAD")
				.putExtra(EXTRA + "FILENAME", fileName).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	private Intent expand(String hash, String fileName) {
		return new Intent(app, manager).setAction(prefix + "action.EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", array("files_", hash))
				.putExtra(EXTRA + "TITLES_RES_ID", array("titles_", hash))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions_", hash))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("track_types_", hash))
				.putExtra(EXTRA + "FILENAME", fileName).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private int array(String kind, String hash) {
		int id = app.getResources().getIdentifier(kind + hash, "array", app.getPackageName());
		// Fails fast with the resource's name if an array is missing, rather than passing id 0 to
		// the manager.
		assertNotEquals(kind + hash, 0, id);
		return id;
	}

	private void write(String fileName, byte[] bytes) throws Exception {
		// Private app files live where the manager looks up names such as playlist_ files.
		FileOutputStream out = app.openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(bytes);
		out.close();
	}

	/**
	 * Flattens four fields per track, in order, into one list, so two playlists can be compared
	 * with equals.
	 */
	private static List<String> describe(Playlist p) {
		List<String> fields = new ArrayList<String>();
		for (AudioItem item : p.tracks) {
			fields.addAll(Arrays.asList(item.title, item.description, item.path, item.trackType));
		}
		return fields;
	}

	/** The managers name their static accessors differently: the one of the two names it has. */
	private Method find(String name, String otherName) {
		// Returns the first declared method with either name. setAccessible lets non-public
		// accessors be called too.
		for (Method m : manager.getDeclaredMethods()) {
			if (m.getName().equals(name) || m.getName().equals(otherName)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new AssertionError(name);
	}

	private Object call(String name, String otherName) throws Exception {
		// The status accessors are static and take a Context.
		return find(name, otherName).invoke(null, app);
	}

	private void setPlaylist(Playlist p) throws Exception {
		find("setLoadedPlaylist", "setCurrentPlaylist").invoke(null, p);
	}

	private Playlist getPlaylist() throws Exception {
		return (Playlist) find("getLoadedPlaylist", "getCurrentPlaylist").invoke(null);
	}
}
