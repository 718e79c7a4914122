/*
 * Drives AudioCacheService under Robolectric against a local HttpServer that serves generated byte
 * arrays, then checks the broadcasts, cache state, files and notification it leaves behind.
 * Services the cache starts are taken from the shadow application and run one at a time. run waits
 * until each service stops itself, then idles the main looper so its local broadcasts reach the
 * receiver, which appends them to received. got searches that list by event suffix and by any of
 * three extras. The slow route blocks after 40000 bytes on slowGate, which tearDown always
 * releases so no server thread stays blocked.
 */
package com.mellania.populerterlengkap2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * AudioCacheService started and bound as Android does it; the services it starts are run as
 * Android runs them, and the tracks come from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
  /**
   * Package prefix shared by every action and extra name the services use.
   */
  private static final String X = "com.mellania.populerterlengkap2020.";
  /**
   * Suffixes of the cache's broadcast actions; setUp adds one filter action for each.
   */
  private static final String[] EVENTS = {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "SAVED",
      "LOADED", "DELETED", "ERROR"};

  /**
   * The two tracks differ in length and seed, so each file's content can be told apart. 100000
   * bytes is longer than the slow route's 40000-byte first part.
   */
  private final byte[] track1 = bytes(100000, 1);
  private final byte[] track2 = bytes(50000, 2);
  /**
   * A count of one, so a single countDown releases every blocked slow response at once.
   */
  private final CountDownLatch slowGate = new CountDownLatch(1);
  /**
   * Runs the server's handlers on their own threads; shut down in tearDown.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final List<Intent> received = new ArrayList<>();
  private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
  private final BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      received.add(intent);
    }
  };
  private Application app;
  private HttpServer server;
  private String base;

  /**
   * Builds deterministic, non-constant content where byte i is (i * 31 + seed) truncated to 8
   * bits. For seed 1, the first three bytes are 1, 32 and 63.
   */
  private static byte[] bytes(int length, int seed)
  {
    byte[] b = new byte[length];
    for (int i = 0; i < length; i++) b[i] = (byte) (i * 31 + seed);
    return b;
  }

  /**
   * Registers a route that always answers 200 with the given Content-Type. A slow route sends the
   * first 40000 bytes, flushes them, and waits on slowGate before sending the rest, so the client
   * sees a download that is still in progress.
   */
  private void serve(String path, String type, byte[] body, boolean slow)
  {
    server.createContext(path, exchange -> {
      exchange.getResponseHeaders().add("Content-Type", type);
      // The full length is announced even for the slow route, so the client keeps reading until
      // the remaining bytes arrive.
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(body, 0, slow ? 40000 : body.length);
        if (slow)
        {
          out.flush();
          slowGate.await();
          out.write(body, 40000, body.length - 40000);
        }
      } catch (Exception e)
      {
        // the client went away
      }
    });
  }

  @Before
  public void setUp() throws Exception
  {
    app = RuntimeEnvironment.getApplication();
    // Port 0 lets the system pick a free port; base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(executor);
    serve("/a.mp3", "audio/mpeg", track1, false);
    serve("/b.mp3", "audio/mpeg", track2, false);
    serve("/page.mp3", "text/html; charset=utf-8", track2, false);
    serve("/slow.mp3", "audio/mpeg", track1, true);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // The cancel broadcast uses FileDownloader's action namespace, while all other events use
    // AudioCache's.
    IntentFilter filter = new IntentFilter(X + "FileDownloader.broadcast.CANCELLED");
    for (String event : EVENTS) filter.addAction(X + "AudioCache.broadcast." + event);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
  }

  @After
  public void tearDown()
  {
    // Released first, so a handler blocked on the gate can finish before the server stops.
    slowGate.countDown();
    LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    // Destroys every cache service the test created, so the next test starts with none alive.
    for (ServiceController<AudioCacheService> service : services) service.destroy();
    server.stop(0);
    executor.shutdownNow();
  }

  private AudioCacheService startCacheService()
  {
    // create then bind runs onCreate and onBind; the controller is kept so tearDown can destroy
    // the service and tests can send it commands.
    ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create().bind();
    services.add(controller);
    return controller.get();
  }

  private AudioCacheService bind(AudioCacheService service)
  {
    // Calls onBind again and unwraps the ServiceBinder, reaching the service the way a bound
    // client would.
    return (AudioCacheService) ((ServiceBinder<?>) service.onBind(new Intent(app, AudioCacheService.class))).getService();
  }

  /** Idles the main looper (which delivers the broadcasts) until done. */
  private void await(BooleanSupplier done) throws InterruptedException
  {
    // Gives up after ten seconds, polling every 5 ms.
    long end = System.currentTimeMillis() + 10000;
    while (true)
    {
      // Idling first runs posted main-thread work, including LocalBroadcastManager deliveries,
      // before the condition is checked.
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  /** Runs a started IntentService as Android does: onStartCommand, then its worker thread. */
  @SuppressWarnings("unchecked")
  private Service run(Intent intent) throws Exception
  {
    // The started intent names its component; that class is loaded to build a service of the right
    // type.
    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    // Passes flags 0 and start id 1. The service then handles the intent on its own worker thread
    // while the test polls.
    Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    // Becomes true only after the worker has finished and the service has stopped itself, so the
    // real worker thread and the server thread run while the main looper is idled.
    await(() -> shadowOf(service).isStoppedBySelf());
    // One more idle delivers any broadcasts posted just before the stop.
    shadowOf(Looper.getMainLooper()).idle();
    return service;
  }

  /** Runs every service started so far, and those they start in turn. */
  private void runStarted() throws Exception
  {
    // Loops until the started-service queue is empty; services started by the ones being run are
    // picked up on later turns.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) run(intent);
  }

  private boolean got(String event, String key)
  {
    // Matches by action suffix and by any of three extras, so one helper covers download, save and
    // load events. Errors are matched by the message text carried in one of these extras.
    for (Intent intent : received)
      if (intent.getAction().endsWith("." + event) && (key.equals(intent.getStringExtra(X + "extra.FROM_URI"))
          || key.equals(intent.getStringExtra(X + "extra.FILENAME")) || key.equals(intent.getStringExtra(X + "extra.FILE"))))
        return true;
    return false;
  }

  private Intent command(String action, String extra, String value)
  {
    return new Intent(X + "AudioCache.action." + action).putExtra(X + "extra." + extra, value);
  }

  private Notification notification()
  {
    // Looks up the download notification by its id; null means none is showing.
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(R.id.audio_download_notification);
  }

  @Test
  public void downloadsTracksIntoTheCacheReportsErrorsAndDeletes() throws Exception
  {
    AudioCacheService service = startCacheService();
    AudioCacheService cache = bind(service);
    String a = base + "a.mp3", b = base + "b.mp3", page = base + "page.mp3";
    // Its broadcast is searched for later as evidence that the autoplay intent was sent when the
    // track ended.
    PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);

    // Queues through the method call here and through a DOWNLOAD command below; each should start
    // one downloader service, taken in that order.
    assertTrue(cache.downloadFile(a, false, true, autoplay));
    services.get(0).withIntent(command("DOWNLOAD", "FROM_URI", b)).startCommand(0, 1);
    // Nothing has run yet, so b is still waiting.
    assertEquals(CacheItem.State.QUEUED, cache.getItem(b).state);
    Intent downloadA = shadowOf(app).getNextStartedService();
    Intent downloadB = shadowOf(app).getNextStartedService();

    // the first track ends while the second is queued: its progress stays in the notification
    run(downloadA);
    assertTrue(got("DOWNLOADING", a) && got("DOWNLOADED", a));
    Notification progress = notification();
    // The maximum equals the full body length, 100000 bytes for a.mp3.
    assertEquals(track1.length, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
    assertTrue(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("a.mp3"));
    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "test.AUTOPLAY".equals(i.getAction())));
    run(downloadB);
    // Once the last queued download has ended, no notification is left.
    assertNull(notification());
    for (String url : new String[] {a, b})
    {
      assertTrue(got("DOWNLOADED", url));
      assertTrue(cache.isCached(url));
      assertEquals(CacheItem.State.DOWNLOADED, cache.getItem(url).state);
    }
    // A byte-for-byte comparison proves the whole body reached the cache file, not just a prefix.
    assertArrayEquals(track1, Files.readAllBytes(new File(cache.getLocalPath(a)).toPath()));
    assertArrayEquals(track2, Files.readAllBytes(new File(cache.getLocalPath(b)).toPath()));

    // a second request finds the file; it downloads nothing and shows no notification
    services.get(0).withIntent(command("DOWNLOAD", "FROM_URI", a)).startCommand(0, 2);
    assertTrue(got("ALREADY_IN_CACHE", a));
    // A cached track starts no downloader service.
    assertNull(shadowOf(app).getNextStartedService());
    assertNull(notification());

    // an HTML page is refused, and nothing of it is kept
    assertTrue(cache.download(page));
    run(shadowOf(app).getNextStartedService());
    // The message includes the server's full Content-Type, parameters included.
    assertTrue(got("ERROR", "Unacceptable content type text/html; charset=utf-8"));
    assertEquals(CacheItem.State.ERROR, cache.getItem(page).state);
    // Neither the final path nor the service's temporary path may remain.
    assertFalse(new File(cache.getLocalPath(page)).exists() || new File(service.getTempPath(page)).exists());
    assertNull(notification());

    // DELETE removes the file in the background
    String pathA = cache.getLocalPath(a);
    // Each command uses a new start id, as successive starts of one service would.
    services.get(0).withIntent(command("DELETE", "FROM_URI", a)).startCommand(0, 3);
    await(() -> got("DELETED", a));
    assertFalse(new File(pathA).exists());
    assertFalse(cache.isCached(a));

    // past its capacity the map drops its oldest entries, deleting their files, and reports it
    String pathB = cache.getLocalPath(b);
    // Adds READY entries under new URLs until the older entry b is evicted. The test fixes only
    // the eviction, not how many entries it takes.
    for (int i = 0; cache.hasEntry(b); i++) service.setState(base + "more/" + i, CacheItem.State.READY);
    await(() -> got("DELETED", b));
    assertFalse(new File(pathB).exists());

    // offline, nothing is downloaded
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertFalse(cache.download(b));
    assertNull(shadowOf(app).getNextStartedService());
    assertNull(notification());
  }

  @Test
  public void cancelStopsARunningDownload() throws Exception
  {
    AudioCacheService cache = bind(startCacheService());
    String slow = base + "slow.mp3";
    assertTrue(cache.download(slow));
    Intent download = shadowOf(app).getNextStartedService();
    // Built and started directly instead of through run, because run waits for the service to stop
    // and this download is held at slowGate.
    ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, download).create().startCommand(0, 1);
    // Waits until the item is DOWNLOADING while the server holds back the rest of the body.
    await(() -> cache.getItem(slow).state == CacheItem.State.DOWNLOADING);

    cache.cancelDownload(slow);
    // The intent cancelDownload started is delivered to the same running downloader as its second
    // start.
    downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    // Opening the gate lets the server send the rest, so the download is no longer blocked on the
    // network.
    slowGate.countDown();
    await(() -> got("CANCELLED", slow) && cache.getItem(slow).state == CacheItem.State.CANCELLED);
    // Neither the final file nor a .part file may be left after the cancel.
    assertFalse(new File(cache.getLocalPath(slow)).exists() || new File(cache.getLocalPath(slow) + ".part").exists());
    assertNull(notification());
  }

  @Test
  public void savesLoadsSwitchesAndMergesCacheFiles() throws Exception
  {
    AudioCacheService first = startCacheService();
    AudioCacheService cache = bind(first);
    String a = base + "a.mp3", b = base + "b.mp3", slow = base + "slow.mp3";
    // Released up front so slow.mp3 downloads in full in this test.
    slowGate.countDown();
    cache.download(a);
    cache.download(b);
    runStarted();
    services.get(0).withIntent(command("SAVE_CACHE", "FILENAME", "list1")).startCommand(0, 1);
    runStarted();
    assertTrue(got("SAVED", "list1"));
    // Removed from the list so tearDown does not destroy it a second time.
    services.remove(0).destroy();

    // a new process: no map is registered, so choosing the file loads it and keeps what was
    // gathered before
    AudioCacheService.registerCache("list1", null);
    cache = bind(startCacheService());
    String early = base + "early.mp3";
    cache.setState(early, CacheItem.State.READY);
    cache.setCurrentFile("list1");
    runStarted();
    assertTrue(got("LOADED", "list1"));
    assertTrue(cache.isCached(a) && cache.isCached(b) && cache.hasEntry(early));
    // The loaded map still points at b's full bytes.
    assertArrayEquals(track2, Files.readAllBytes(new File(cache.getLocalPath(b)).toPath()));

    // another file holds its own entries; switching back finds each file's own
    cache.setCurrentFile("list2");
    runStarted();
    cache.download(slow);
    runStarted();
    // list2 starts without list1's entries.
    assertTrue(cache.isCached(slow) && !cache.hasEntry(a));
    cache.setCurrentFile("list1");
    runStarted();
    assertTrue(cache.isCached(a) && !cache.hasEntry(slow));
    cache.setCurrentFile("list2");
    runStarted();
    assertTrue(cache.isCached(slow) && !cache.hasEntry(a));

    // a download that ends after its file stopped being current is recorded in that file
    String late = base + "late/b.mp3";
    // Registered on the already running server.
    serve("/late/b.mp3", "audio/mpeg", track2, false);
    PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);
    cache.downloadFile(late, false, true, autoplay);
    // The current file changes before the download runs, so the download must still be recorded in
    // list2.
    cache.setCurrentFile("list1");
    runStarted();
    // DOWNLOADED is broadcast, but list1, now current, gets no entry for it.
    assertTrue(got("DOWNLOADED", late) && !cache.hasEntry(late));
    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "test.AUTOPLAY".equals(i.getAction())));
    assertNull(notification());
    // Clearing list2's in-memory map forces a reload from its file, which then has to contain the
    // late download.
    AudioCacheService.registerCache("list2", null);
    cache.setCurrentFile("list2");
    runStarted();
    assertTrue(cache.isCached(late) && cache.isCached(slow));
    assertArrayEquals(track2, Files.readAllBytes(new File(cache.getLocalPath(late)).toPath()));

    // merging takes list1's entries into list2 and deletes list1; a missing file is marked
    File list1 = app.getFileStreamPath("list1");
    assertTrue(list1.exists());
    // Loads list1 into the current map, list2.
    cache.loadForMerge("list1");
    runStarted();
    assertTrue(got("LOADED", "list1"));
    assertTrue(cache.isCached(a) && cache.isCached(b) && cache.isCached(slow) && cache.isCached(late));
    // list1's file is deleted in the background after the merge.
    await(() -> !list1.exists());
    cache.loadForMerge("list1");
    // A repeat merge of the now deleted file starts no service.
    assertNull(shadowOf(app).getNextStartedService());
    cache.loadForMerge("missing");
    runStarted();
    cache.loadForMerge("missing");
    // The first request for an absent file still started a service; the repeat after it starts
    // none.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
