/*
 * Checks the eight player screens from the outside: each is built as an activity, and the services
 * it starts are taken from the application's started-service queue and run by hand. An
 * IntentService runs on its worker looper, then the main looper, so broadcasts sent back to the
 * screen arrive. One AudioCacheService instance is created per test and served as the binder for
 * every bind to that component, so the tests can look into the same cache the players use. A local
 * HTTP server stands in for remote audio, so downloads really travel over a socket into the cache.
 */
package com.mellania.populerterlengkap2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens each of the eight player screens as Android does, its playlist manager and the services it
 * starts run from the intents it sent, and the audio cache bound through its own binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	/**
	 * The eight player activity classes. Each simple name ends in the suffix that the tests use to
	 * find that player's resource arrays and its files.
	 */
	private static final List<Class<? extends AudioplayerActivity>> PLAYERS = Arrays.asList(
			Audioplayer_1581088526_5172d5c30c.class, Audioplayer_1581088526_48366a6334.class,
			Audioplayer_1581088526_6976452748.class, Audioplayer_1581088526_7c086a9b30.class,
			Audioplayer_1581088526_a84602376b.class, Audioplayer_1581088526_ae7fcbc916.class,
			Audioplayer_1581088526_cd48054eb1.class, Audioplayer_1581088526_ffe3c9fe64.class);

	/**
	 * Robolectric gives a fresh application per test, so the files, preferences and started
	 * services of one test never reach the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the service's lifecycle so the test can deliver a start intent to it and destroy it in
	 * tearDown.
	 */
	private ServiceController<AudioCacheService> cacheController;
	/**
	 * The one cache instance whose binder every player receives, so the test's isCached and
	 * getLocalPath see the players' downloads.
	 */
	private AudioCacheService cache;
	/**
	 * Null unless serve() was called. Kept so tearDown can stop it and url() can read the port it
	 * was given.
	 */
	private HttpServer server;
	/** The screen open now, closed at the end even when a check fails. */
	private ActivityController<? extends AudioplayerActivity> controller;

	/**
	 * Registers the cache's binder before any player is built, so the bindService call made during
	 * a player's setup connects at once.
	 */
	@Before
	public void setUp() {
		// create() runs onCreate only. The cache is started later, and only in the test that
		// delivers the player's start intent to it.
		cacheController = Robolectric.buildService(AudioCacheService.class).create();
		cache = cacheController.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
				cache.onBind(new Intent(app, AudioCacheService.class)));
		// Every MediaPlayer data source reports a 60000 ms duration and no preparation delay, so
		// setting any track's path succeeds without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * The screen is destroyed before the cache so its unbind happens while the cache service still
	 * exists.
	 */
	@After
	public void tearDown() {
		// Null when a test finished its loop and cleared it, so a screen is never destroyed twice.
		if (controller != null) {
			controller.destroy();
		}
		cacheController.destroy();
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Runs three starts of each player in a row, checking each time that the list shows exactly
	 * the titles_ array in order.
	 */
	@Test
	public void eachPlayerShowsItsPlaylistExpandedThenLoadedThenKeptAndPlaysATappedTrack() {
		// File and preference state carries from one player to the next within this test, but each
		// player uses its own playlist_ file.
		for (Class<? extends AudioplayerActivity> cls : PLAYERS) {
			// For example, the class Audioplayer_1581088526_5172d5c30c gives the suffix
			// 5172d5c30c.
			String hash = cls.getSimpleName().substring("Audioplayer_1581088526_".length());
			List<String> titles = Arrays.asList(app.getResources().getStringArray(array("titles_", hash)));
			String[] files = app.getResources().getStringArray(array("files_", hash));

			// First start: no saved file, so a new playlist is expanded from the player's arrays and saved.
			controller = Robolectric.buildActivity(cls).setup();
			// Two manager intents must be handled before the titles show. next() fails the test if
			// either was never started.
			run(manager(cls));
			// The list can only fill after the first run's broadcast reaches the screen, which
			// run() ensures by idling the main looper.
			run(manager(cls));
			assertEquals(hash, titles, shown(controller.get()));
			// A non-zero length means the save step wrote the playlist file into the app's private
			// files directory.
			assertTrue(hash, app.getFileStreamPath("playlist_" + hash).length() > 0);

			// Second start, with no current playlist left: the list comes from the saved file.
			controller.get().setCurrentPlaylist(null);
			// With the current playlist cleared before the old screen goes, the new screen must
			// load from the file.
			controller.destroy();
			controller = Robolectric.buildActivity(cls).setup();
			// One manager run is enough here, since the saved file only has to be loaded.
			run(manager(cls));
			assertEquals(hash, titles, shown(controller.get()));

			// Third start: AudioService kept the loaded playlist, so it shows at once and nothing loads.
			controller.destroy();
			// Clears the queue so the null check below sees only what the new screen starts.
			shadowOf(app).clearStartedServices();
			controller = Robolectric.buildActivity(cls).setup();
			assertEquals(hash, titles, shown(controller.get()));
			// find() returns null only if no manager intent was queued, meaning the screen used
			// the kept playlist without starting a load or expand.
			assertNull(hash, find(manager(cls)));

			// A tap plays the track's URL.
			click(controller.get(), 1);
			// The screen only queues an intent. Building the service with that intent and
			// delivering it makes the playback actually happen.
			AudioService service = Robolectric.buildService(AudioService.class, next(AudioService.class)).create()
					.startCommand(0, 1).get();
			// Position 1 should play files[1], the second entry of the player's files array.
			assertEquals(hash, DataSource.toDataSource(files[1]), shadowOf(service.player).getDataSource());
			// onDestroy is called directly because the service was not built through a kept
			// controller.
			service.onDestroy();
			controller.destroy();
			// Cleared so tearDown does not destroy this screen again.
			controller = null;
		}
	}

	/**
	 * For every player, exercises the long-press menu on the first track while it is online and
	 * offline.
	 */
	@Test
	public void eachPlayerDownloadsPlaysTheFileShowsItsInfoDeletesItAndKeepsTheOfflineMessage() throws Exception {
		final byte[] bytes = serve();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Saved so the network can be restored after each player's offline check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		for (Class<? extends AudioplayerActivity> cls : PLAYERS) {
			String hash = cls.getSimpleName().substring("Audioplayer_1581088526_".length());
			controller = Robolectric.buildActivity(cls).setup();
			final AudioplayerActivity player = controller.get();
			// Runs managers until titles show. If none shows and no manager intent is left, next()
			// fails instead of looping forever.
			while (shown(player).isEmpty()) {
				run(manager(cls));
			}
			AudioItem track = player.getCurrentPlaylist().tracks.get(0);
			final String url = url(hash);
			// Points the first track at the local server, so the download fetches the served
			// bytes.
			track.path = url;
			// The title is quoted so its characters match literally. Each %s is then filled with
			// the metadata expected in the dialog message.
			String info = Pattern.quote(track.title) + "\nArtist: %s\nAlbum: %s\n(Genre: %s|Year: %s)\n.*";

			// Not downloaded: the fallback shows the track with no metadata.
			if (player.hasTrackInfo()) {
				select(player, AudioplayerActivity.MENU_TRACK_INFO);
				assertTrue(hash, message(player).matches(String.format(info, "", "", "", "")));
			}

			// Download puts the file in the cache, and a tap then plays the file.
			select(player, AudioplayerActivity.MENU_DOWNLOAD);
			// The download menu item queued a FileDownloader intent. Running it fetches the URL
			// and stores the file through the bound cache.
			run(FileDownloader.class);
			final String local = cache.getLocalPath(url);
			assertTrue(hash, cache.isCached(url));
			// The cached file must hold exactly the served bytes.
			assertArrayEquals(hash, bytes, Files.readAllBytes(new File(local).toPath()));
			shadowOf(app).clearStartedServices();
			click(player, 0);
			// Once cached, the tap passes the local file path to AudioService, not the URL.
			assertEquals(hash, local, next(AudioService.class).getStringExtra(AudioService.EXTRA_PATH));

			if (player.hasTrackInfo()) {
				// The downloaded file's metadata, read off the UI thread, fills dialog 2.
				ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + hash);
				ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
				ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
				ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
				select(player, AudioplayerActivity.MENU_TRACK_INFO);
				// Waits because the metadata is read on another thread, and the dialog is shown
				// only after the result is posted back to the main looper.
				await(() -> shadowOf(player).getLastShownDialogId() == 2);
				assertTrue(hash, message(player).matches(String.format(info, "Artist " + hash, "Album", "Pop", "2020")));

				// A file that cannot be read gives the toast.
				final int toasts = ShadowToast.shownToastCount();
				// From now on, reading this path throws, which the player reports with a toast
				// instead of the dialog.
				ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(local), new IllegalArgumentException());
				select(player, AudioplayerActivity.MENU_TRACK_INFO);
				await(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals(hash, app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
			}

			// Delete download removes the file from the cache.
			select(player, AudioplayerActivity.MENU_DELETE_DOWNLOAD);
			// Deletion is asynchronous, so the wait needs both the file gone from disk and the URL
			// gone from the cache.
			await(() -> !new File(local).exists() && !cache.isCached(url));

			// Offline, a tap on a track not cached plays nothing and shows the message kept for -3.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			shadowOf(app).clearStartedServices();
			click(player, 0);
			// No AudioService intent means the tap did not try to stream the uncached URL.
			assertNull(hash, find(AudioService.class));
			assertEquals(hash, app.getString(R.string.player_not_downloaded, url),
					((TextView) player.findViewById(R.id.player_track)).getText().toString());
			// Restored before the next player so its first start sees a network again.
			shadowOf(connectivity).setActiveNetworkInfo(network);
			controller.destroy();
			controller = null;
		}
	}

	/**
	 * Downloads on the first player only, closes the screen before the download runs, and checks
	 * that the cache survives into a reopened screen.
	 */
	@Test
	public void aDownloadLeftByBackIsRecordedInThePlayersCacheFileAndPlaysOnReopening() throws Exception {
		final byte[] bytes = serve();
		Class<? extends AudioplayerActivity> cls = PLAYERS.get(0);
		String hash = cls.getSimpleName().substring("Audioplayer_1581088526_".length());
		final String url = url(hash);
		controller = Robolectric.buildActivity(cls).setup();
		// Started before it is bound (the host lists the bind's intent too), the cache service
		// outlives the player's unbinding on Back.
		Intent start = next(AudioCacheService.class);
		// Confirms the intent is the cache's start action and not the bind, before it is
		// delivered.
		assertEquals("com.mellania.populerterlengkap2020.AudioCache.action.START", start.getAction());
		// Delivering this start intent makes the cache a started service, so destroying the player
		// below leaves it alive.
		cacheController.withIntent(start).startCommand(0, 1);
		while (shown(controller.get()).isEmpty()) {
			run(manager(cls));
		}
		controller.get().getCurrentPlaylist().tracks.get(0).path = url;
		select(controller.get(), AudioplayerActivity.MENU_DOWNLOAD);
		// The screen is gone before FileDownloader runs, so the download must complete without it.
		controller.destroy();
		run(FileDownloader.class);
		// The saver writes the cache's entries to the player's cache_ file. Reloading that file
		// shows the download was recorded on disk, not just in memory.
		run(AudioCacheSaver.class);
		final String local = cache.getLocalPath(url);
		assertTrue(AudioCacheLoader.load(app, "cache_" + hash).isCached(url));

		// Reopened, the player plays the downloaded file and Delete download removes it.
		controller = Robolectric.buildActivity(cls).setup();
		while (shown(controller.get()).isEmpty()) {
			run(manager(cls));
		}
		// The reopened screen's playlist does not carry the earlier path change, so the URL is set
		// again for the first track.
		controller.get().getCurrentPlaylist().tracks.get(0).path = url;
		shadowOf(app).clearStartedServices();
		click(controller.get(), 0);
		// The tap finds the URL in the cache and plays the local copy left by the earlier screen.
		assertEquals(local, next(AudioService.class).getStringExtra(AudioService.EXTRA_PATH));
		assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));
		select(controller.get(), AudioplayerActivity.MENU_DELETE_DOWNLOAD);
		await(() -> !new File(local).exists() && !cache.isCached(url));
	}

	/** Serves the same bytes as audio at every path of a local server on a free port. */
	private byte[] serve() throws Exception {
		final byte[] bytes = "not really audio".getBytes("UTF-8");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// Sends the exact content length up front, so the body is written without chunking.
			exchange.sendResponseHeaders(200, bytes.length);
			// Closing the body stream ends the exchange, so the downloader sees a complete
			// response.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return bytes;
	}

	private String url(String hash) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + hash + ".mp3";
	}

	/**
	 * Looks up the resource arrays named by kind and suffix, such as titles_5172d5c30c.
	 * getIdentifier returns 0 when there is no such array.
	 */
	private int array(String kind, String hash) {
		return app.getResources().getIdentifier(kind + hash, "array", app.getPackageName());
	}

	/**
	 * Each player's playlist manager is a class named after the player with _PlaylistManager
	 * appended.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Service> manager(Class<?> player) {
		try {
			return (Class<? extends Service>) Class.forName(player.getName() + "_PlaylistManager");
		} catch (ClassNotFoundException e) {
			// Rethrown as an AssertionError so a missing manager fails the test.
			throw new AssertionError(e);
		}
	}

	/** The next service of that class started since the last look, skipping others; null if none. */
	private Intent find(Class<?> cls) {
		// getNextStartedService removes each intent from the queue, so any other services passed
		// over here are gone for later calls.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Intents with no component are skipped, since only a named class can be matched.
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Like find(), but a missing start fails the test, so callers never get null.
	 */
	private Intent next(Class<?> cls) {
		Intent intent = find(cls);
		if (intent == null) {
			fail(cls.getSimpleName() + " was not started");
		}
		return intent;
	}

	/** Runs the next started IntentService of that class on its worker looper, then the main looper. */
	private void run(Class<? extends Service> cls) {
		// The service is built with the intent it was started with. startCommand hands that intent
		// to onStartCommand, which queues it for the worker thread.
		ServiceController<? extends Service> service = Robolectric.buildService(cls, next(cls)).create().startCommand(0, 1);
		// IntentService has no accessor for its worker looper, so its private field is read by
		// reflection and idled to run onHandleIntent.
		shadowOf((Looper) ReflectionHelpers.getField((IntentService) service.get(), "mServiceLooper")).idle();
		// Delivers what the worker posted or broadcast back to the main thread, such as the
		// screen's updates.
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
	}

	/**
	 * The adapter's items are cast to String, so this reads the list as plain title strings in
	 * display order.
	 */
	private static List<String> shown(AudioplayerActivity player) {
		ListAdapter adapter = ((ListView) player.findViewById(R.id.player_tracks)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add((String) adapter.getItem(i));
		}
		return titles;
	}

	/**
	 * Passes no view and uses the position as the row id. The list's click listener therefore
	 * receives only the position.
	 */
	private static void click(AudioplayerActivity player, int position) {
		((ListView) player.findViewById(R.id.player_tracks)).performItemClick(null, position, position);
	}

	/** The long-press menu's item for the first track. */
	private static void select(AudioplayerActivity player, int itemId) {
		// The menu info is forced to position 0, so every selection acts on the first track
		// whatever row is visible.
		player.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
	}

	/** Dialog 2's text; then OK closes it. */
	private static String message(AudioplayerActivity player) {
		// Casts without checking, so the player must have created dialog 2 as an AlertDialog.
		AlertDialog dialog = (AlertDialog) shadowOf(player).getDialogById(2);
		String text = shadowOf(dialog).getMessage().toString();
		// Pressing OK closes the dialog, so the next time it is shown its message is fresh.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	/**
	 * Polls up to 500 times, 10 ms apart, which is about five seconds. Each round idles the main
	 * looper so results posted from worker threads are delivered. The final assert fails the test
	 * if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
