/*
 * Keeps an in-memory map from audio URLs to cache entries (AudioCacheMap), starts downloads
 * through FileDownloader, and has AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater write,
 * read and update that map as named files. The outcomes of that work come back as local broadcasts
 * to four receivers, which onCreate registers and onDestroy unregisters, and the service
 * re-announces them to clients as AudioCache.broadcast.* intents. The fields savingFileName,
 * loadingFileName and pendingFileName allow one save and one load per name at a time. pendingUrls
 * and activeDownloads track the downloads still open; when the count drops to zero, the map is
 * saved if it changed and the foreground notification is removed. A static registry keyed by file
 * name hands maps to the saver before it starts and lets later switches reuse a map.
 */
package com.mellania.populerterlengkap2020;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients reach the service in two ways: bound clients through the ServiceBinder returned by
 * onBind, and started clients through action intents in onStartCommand. The fields are not
 * synchronized. Lifecycle callbacks and LocalBroadcastManager receivers both run on the main
 * thread.
 */
public class AudioCacheService extends Service implements CacheManager
{

  /**
   * Every AudioCacheMap this service creates gets this capacity, and getDefaultCapacity returns
   * the same value.
   */
  final static int DEFAULT_CAPACITY = 1024;

  /**
   * Assigned in onCreate, so every broadcast method and every receiver registration needs onCreate
   * to have run first.
   */
  LocalBroadcastManager broadcastManager;

  private NotificationManager notificationManager;
  private NotificationCompat.Builder notificationBuilder;
  private AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheUpdaterReceiver updaterReceiver;
  private FileDownloaderReceiver downloaderReceiver;
  /**
   * The constructor creates this map. switchCache and the merge branch of the loader receiver
   * replace it, and onDestroy sets it to null, which is why each public accessor checks it for
   * null.
   */
  private AudioCacheMap cache;
  /**
   * showForegroundNotification adds one for each started download. Each terminal downloader or
   * updater outcome for a pending URL subtracts one. The value is clamped at zero, and reaching
   * zero triggers saveIfChanged and stopForeground.
   */
  private int activeDownloads;

  /**
   * hasUnsavedChanges compares these two times. A status change or a completed load moves
   * lastRequestTime forward, and a SAVED outcome for savingFileName moves lastSavedTime forward.
   */
  private long lastRequestTime;
  private long lastSavedTime;
  /**
   * Holds the name whose save is in progress, or "" when no save is running. startSaver will not
   * start a second save under this name, and the saver receiver ignores outcomes for any other
   * name.
   */
  private String savingFileName;
  /**
   * Holds the name whose load is in progress, or "". loadCache will not start a second load for
   * it, and the CANCELLED, FILE_NOT_FOUND and ERROR outcomes of a normal load are accepted only
   * for this name.
   */
  private String loadingFileName;
  /**
   * When this is non-empty, each saver outcome for savingFileName passes it to loadCache and then
   * clears it.
   */
  private String pendingFileName;
  /**
   * Names the file the current map is saved under. downloadFile and cancelDownload stamp it into
   * AUDIO_CACHE_FILENAME, and FileDownloaderReceiver compares it with that extra to decide whether
   * a download belongs to the current map.
   */
  private String currentFileName = "";
  /**
   * An optional listener that statusChangeListener calls after sending its local broadcast. Calls
   * are skipped while it is null.
   */
  private CacheManager.StatusListener statusListener;
  /**
   * Holds the URLs whose downloads this service still counts as open. The set is created on first
   * add and reset to null when it becomes empty, and isDownloadPending treats null as an empty
   * set.
   */
  private Set<String> pendingUrls;

  /**
   * Converts the deletion results of a map into a DELETED broadcast or an error broadcast. Every
   * map this service creates or adopts gets this listener.
   */
  private AudioCacheMap.DeleteListener cacheMapListener = new AudioCacheMap.DeleteListener()
  {
    @Override
    public final void onDeleted(String fromUrl, String toPath, boolean success)
    {
      if (success)
        AudioCacheService.this.broadcastDeleted(fromUrl, toPath);
      else
        AudioCacheService.this.broadcastErrorMessage(fromUrl,
            getString(R.string.unable_to_delete_file, toPath));
    }
  };

  // marks the cache as changed, broadcasts the new status and forwards it to the registered listener
  private CacheManager.StatusListener statusChangeListener = new CacheManager.StatusListener()
  {
    @Override
    public final void onStatusChanged(String fromUrl, CacheItem.State status)
    {
      // Moving lastRequestTime forward is what makes hasUnsavedChanges true, so any status change
      // is written by the next saveIfChanged.
      AudioCacheService.this.lastRequestTime = System.currentTimeMillis();
      Intent intent = new Intent();
      intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The state travels as its enum name string, so a receiver can turn it back into a value
      // with CacheItem.State.valueOf.
      intent.putExtra("com.mellania.populerterlengkap2020.extra.STATUS", status.name());
      intent.putExtra("com.mellania.populerterlengkap2020.extra.FILE", fromUrl);
      AudioCacheService.this.broadcastManager.sendBroadcast(intent);
      if (AudioCacheService.this.statusListener != null)
        AudioCacheService.this.statusListener.onStatusChanged(fromUrl, status);
    }
  };

  /**
   * The map exists before onCreate runs, but it gets statusChangeListener only in onCreate. Until
   * then its status changes produce no broadcasts.
   */
  public AudioCacheService()
  {
    this.currentFileName = "";
    this.pendingFileName = "";
    this.cache = new AudioCacheMap(DEFAULT_CAPACITY, this.cacheMapListener);
  }

  /**
   * Returning true asks the system to call onRebind rather than onBind when clients bind again.
   * onRebind is not overridden here, so a rebind does nothing more.
   */
  @Override
  public boolean onUnbind(Intent intent)
  {
    return true;
  }

  /**
   * Handles the outcome of a save started by startSaver. All three outcomes clear savingFileName,
   * so the same name can be saved again, and then start the deferred load in pendingFileName.
   * Outcomes for any name other than savingFileName are dropped, so an earlier save that has been
   * replaced cannot reset the state of the newer one.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();
      if ("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.SAVED".equals(action))
      {
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName))
        {
          // Setting the time to now places lastSavedTime after every earlier lastRequestTime, so
          // hasUnsavedChanges stays false until the next status change.
          AudioCacheService.this.lastSavedTime = System.currentTimeMillis();
          AudioCacheService.this.broadcastSaved(fileName);
          AudioCacheService.this.savingFileName = "";

          // The deferred load starts only after the saver has reported, so loading that name never
          // overlaps the save in progress.
          if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0)
          {
            AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
            // This also clears the name when loadCache turned it down because the same name was
            // already loading.
            AudioCacheService.this.pendingFileName = "";
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.CANCELLED".equals(action))
      {
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
          AudioCacheService.this.broadcastCancelled(fileName);
          AudioCacheService.this.savingFileName = "";

          if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0)
          {
            AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
            AudioCacheService.this.pendingFileName = "";
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.ERROR".equals(action))
      {
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
          // Unlike CANCELLED, this outcome is announced with an empty FILE extra, so clients
          // cannot tell which file failed to save.
          AudioCacheService.this.broadcastError();
          AudioCacheService.this.savingFileName = "";

          if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0)
          {
            AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
            AudioCacheService.this.pendingFileName = "";
          }
        }
      }
    }
  }

  /**
   * Handles loader outcomes in two modes. The mode is chosen by MERGE_AND_DELETE, which
   * loadForMerge sets and loadCache does not. A normal load installs the loaded map for the
   * current file. A merge load absorbs another file's map into the current data and then deletes
   * that file.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();
      if ("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.LOADED".equals(action))
      {
        String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        if (fileName != null && fileName.length() > 0) {
          // Merge mode works only if a map is registered under fileName when LOADED arrives. If
          // none is registered, nothing changes and no LOADED broadcast is sent.
          if (intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.MERGE_AND_DELETE", false)) {
            boolean success = false;
            // A file is never merged into itself. loadForMerge also refuses the current name
            // before the load starts.
            if (fileName.length() > 0 && !fileName.equals(AudioCacheService.this.currentFileName))
            {
              AudioCacheMap cache = AudioCacheService.getRegisteredCache(fileName);
              if (cache != null)
              {
                if (cache != null)
                {
                  // The loaded map takes over this service's listeners, so its deletions and
                  // status changes are broadcast from here once it becomes current.
                  cache.deleteListener = AudioCacheService.this.cacheMapListener;
                  cache.statusListener = AudioCacheService.this.statusChangeListener;
                  // The direction of the merge matters: the loaded map absorbs the entries of the
                  // current map. It then becomes the current map and is registered under
                  // currentFileName, so the other file's entries are saved under the current name
                  // from now on.
                  if (cache != AudioCacheService.this.cache && AudioCacheService.this.cache != null)
                    cache.mergeFrom(AudioCacheService.this.cache);
                  AudioCacheService.this.cache = cache;
                  AudioCacheService.registerCache(AudioCacheService.this.currentFileName, AudioCacheService.this.cache);
                }
                // The stored copy of the merged file is deleted in the background and the result
                // is ignored. markNotFound keeps loadForMerge from loading that file again, and
                // removing it from the registry leaves the map reachable only as the current
                // cache.
                File cacheFile = AudioCacheService.this.getFileStreamPath(fileName);
                String cacheFilePath = cacheFile.getAbsolutePath();
                if (cacheFile.exists()) new FileDeleter(new FileDeleter.DeleteCallback() {
                  @Override
                  public final void onDeleted(boolean didDelete) {
                    // silently ignore
                  }
                }).execute(new String[]{cacheFilePath});
                AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                if (AudioCacheService.cacheMaps != null) AudioCacheService.cacheMaps.remove(fileName);
                success = true;
              }
            }
            if (success)
            {
              AudioCacheService.this.lastRequestTime = System.currentTimeMillis();
              AudioCacheService.this.broadcastLoaded(fileName);
            }
          } else if (fileName.equals(AudioCacheService.this.currentFileName))
          {
            // If the registry holds a different map under this name, that map takes the listeners
            // and absorbs the entries gathered while the load ran, then becomes current. If the
            // registry still holds the current map, newCache equals cache and nothing is merged.
            AudioCacheService.this.switchCache(fileName, true);

            if (fileName.equals(AudioCacheService.this.pendingFileName)) AudioCacheService.this.pendingFileName = "";

            AudioCacheService.this.lastRequestTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastLoaded(fileName);
            AudioCacheService.this.loadingFileName = "";
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.CANCELLED".equals(action))
      {
        String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
          AudioCacheService.this.broadcastCancelled(fileName);
          AudioCacheService.this.loadingFileName = "";
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
      {
        String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        // In merge mode a missing file is recorded in preferences so that loadForMerge skips it
        // later. No broadcast is sent.
        if (intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.MERGE_AND_DELETE", false)) {
          AudioCacheService.markNotFound(AudioCacheService.this, fileName);
        } else {
          if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName))
          {
            AudioCacheService.this.broadcastError();
            AudioCacheService.this.loadingFileName = "";
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.ERROR".equals(action))
      {
        String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
        // Errors in merge mode are ignored entirely and the file is not marked, so a later
        // loadForMerge call tries that file again.
        if (!intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.MERGE_AND_DELETE", false)) {
          if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName))
          {
            AudioCacheService.this.broadcastError();
            AudioCacheService.this.loadingFileName = "";
          }
        }
      }
    }
  }

  /**
   * Handles the outcomes of AudioCacheUpdater, which FileDownloaderReceiver starts to record a
   * download in a cache file that is not current. The local named fileName holds the KEY extra,
   * which that code sets to the source URL. Only URLs still in pendingUrls change activeDownloads.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();
      if ("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.SAVED".equals(action))
      {
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.KEY");
        if (fileName != null && fileName.length() > 0)
        {
          final String toPath = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.PATH");

          // If the SAVED broadcast carries an autoplay PendingIntent, it is fired here. A
          // PendingIntent that was already cancelled is ignored.
          if (intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY", false))
          {
            final PendingIntent callback = intent.getParcelableExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY_INTENT");
            if (callback != null) {
              try
              {
                callback.send();
              } catch (PendingIntent.CanceledException e)
              {
                // silently ignore
              }
            }
          }

          // Example: a download starts while file "a" is current, and then the user switches to
          // "b", whose map has no entry for the URL. The DOWNLOADED handler skips its first block,
          // so the URL is still pending, and this branch removes it and counts the download as
          // finished.
          if (AudioCacheService.this.isDownloadPending(fileName)) {
            if (AudioCacheService.this.pendingUrls != null)
            {
              AudioCacheService.this.pendingUrls.remove(fileName);
              if (AudioCacheService.this.pendingUrls.isEmpty())
                AudioCacheService.this.pendingUrls = null;
            }
            AudioCacheService.this.broadcastDownloaded(fileName, toPath);

            // Example: with two downloads open, the count goes from 2 to 1 with no other effect,
            // and from 1 to 0 it saves changes and removes the notification. The clamp stops
            // repeated terminal broadcasts from driving the count below zero.
            AudioCacheService.this.activeDownloads--;
            if (AudioCacheService.this.activeDownloads <= 0)
            {
              AudioCacheService.this.activeDownloads = 0;
              AudioCacheService.this.saveIfChanged();
              AudioCacheService.this.stopForeground(true);
            }
          }
          else
          {
            AudioCacheService.this.broadcastDownloaded(fileName, toPath);
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
      {
        // A cancelled update only closes the pending download. Clients get no broadcast.
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.KEY");
        if (fileName != null && fileName.length() > 0 &&
            AudioCacheService.this.isDownloadPending(fileName))
        {
          if (AudioCacheService.this.pendingUrls != null)
          {
            AudioCacheService.this.pendingUrls.remove(fileName);
            if (AudioCacheService.this.pendingUrls.isEmpty())
              AudioCacheService.this.pendingUrls = null;
          }

          AudioCacheService.this.activeDownloads--;
          if (AudioCacheService.this.activeDownloads <= 0)
          {
            AudioCacheService.this.activeDownloads = 0;
            AudioCacheService.this.saveIfChanged();
            AudioCacheService.this.stopForeground(true);
          }
        }
      }
      else if ("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.ERROR".equals(action))
      {
        // A failed update only closes the pending download. Clients get no broadcast.
        final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.KEY");
        if (fileName != null && fileName.length() > 0 &&
            AudioCacheService.this.isDownloadPending(fileName))
        {
          if (AudioCacheService.this.pendingUrls != null)
          {
            AudioCacheService.this.pendingUrls.remove(fileName);
            if (AudioCacheService.this.pendingUrls.isEmpty())
              AudioCacheService.this.pendingUrls = null;
          }

          AudioCacheService.this.activeDownloads--;
          if (AudioCacheService.this.activeDownloads <= 0)
          {
            AudioCacheService.this.activeDownloads = 0;
            AudioCacheService.this.saveIfChanged();
            AudioCacheService.this.stopForeground(true);
          }
        }
      }
    }
  }

  /**
   * Handles downloader broadcasts. AUDIO_CACHE_FILENAME echoes the currentFileName in force when
   * the download was requested, so cacheIsCurrent is true only for downloads started under the
   * current file. The branches are separate if statements, but each compares the same action
   * string, so at most one of them runs.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();
      final String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.AUDIO_CACHE_FILENAME");
      final boolean cacheIsCurrent = fileName != null && fileName.equals(AudioCacheService.this.currentFileName);

      if ("com.mellania.populerterlengkap2020.FileDownloader.broadcast.DOWNLOADING".equals(action))
      {
        final String fromUrl = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI");
        // A URL is handled here only if its download belongs to the current file or the current
        // map already has an entry for it. Any other DOWNLOADING broadcast is ignored.
        if (fromUrl != null && fromUrl.length() > 0 && (cacheIsCurrent || AudioCacheService.this.cache.hasEntry(fromUrl)))
        {
          final String toPath = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.TO_PATH");
          AudioCacheService.this.cache.setState(fromUrl, CacheItem.State.DOWNLOADING);
          // downloadFile has usually added this URL already. The set ignores duplicates, and
          // activeDownloads is left alone here, so the download is not counted twice.
          AudioCacheService.this.addPendingUrl(fromUrl);
          AudioCacheService.this.broadcastDownloading(fromUrl, toPath);
        }
      }

      if ("com.mellania.populerterlengkap2020.FileDownloader.broadcast.DOWNLOADED".equals(action))
      {
        final String fromUrl = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI");
        if (fromUrl != null && fromUrl.length() > 0 && (cacheIsCurrent || AudioCacheService.this.cache.hasEntry(fromUrl)))
        {
          final String toPath = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.TO_PATH");
          // The downloaded flag is set before the state change, so code that reacts to the
          // DOWNLOADED state already sees the flag.
          AudioCacheService.this.cache.setDownloaded(fromUrl, true);
          AudioCacheService.this.cache.setState(fromUrl, CacheItem.State.DOWNLOADED);

          if (intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY", false))
          {
            final PendingIntent callback = intent.getParcelableExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY_INTENT");
            if (callback != null)
            {
              try
              {
                callback.send();
              } catch (PendingIntent.CanceledException e)
              {
                // silently ignore
              }
            }
          }

          // This is read before the URL is removed below, because the removal would make
          // isDownloadPending return false. A download started under the current file also counts
          // as pending when it is not in the set.
          boolean hasPending = cacheIsCurrent || AudioCacheService.this.isDownloadPending(fromUrl);

          if (AudioCacheService.this.pendingUrls != null)
          {
            AudioCacheService.this.pendingUrls.remove(fromUrl);
            if (AudioCacheService.this.pendingUrls.isEmpty())
              AudioCacheService.this.pendingUrls = null;
          }

          AudioCacheService.this.broadcastDownloaded(fromUrl, toPath);

          if (hasPending)
          {
            AudioCacheService.this.activeDownloads--;
            if (AudioCacheService.this.activeDownloads <= 0)
            {
              AudioCacheService.this.activeDownloads = 0;
              AudioCacheService.this.saveIfChanged();
              AudioCacheService.this.stopForeground(true);
            }
          }
        }

        if (!cacheIsCurrent) {
          // the download belongs to another cache file: let the updater record it there
          final String toPath = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.TO_PATH");
          // The updater runs only when the cache name, URL and target path are all non-empty.
          if (fileName != null && !fileName.isEmpty() && fromUrl != null && !fromUrl.isEmpty() &&
              toPath != null && !toPath.isEmpty())
          {
            final Intent updaterIntent = new Intent("com.mellania.populerterlengkap2020.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);

            // All of the downloader's extras are copied first, including AUTOPLAY and
            // AUTOPLAY_INTENT, and the three puts that follow override their keys.
            if (intent != null)
              updaterIntent.putExtras(intent.getExtras());

            updaterIntent.putExtra("com.mellania.populerterlengkap2020.extra.AUDIO_CACHE_FILENAME", fileName);
            updaterIntent.putExtra("com.mellania.populerterlengkap2020.extra.KEY", fromUrl);
            updaterIntent.putExtra("com.mellania.populerterlengkap2020.extra.PATH", toPath);

            // On newer Android versions a service started this way must call startForeground soon
            // after it starts.
            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
          }
        }
      }

      if ("com.mellania.populerterlengkap2020.FileDownloader.broadcast.PROGRESS".equals(action))
      {
        final String fromUrl = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI");
        if (fromUrl != null && fromUrl.length() > 0 && (cacheIsCurrent || AudioCacheService.this.cache.hasEntry(fromUrl)))
        {
          // setProgress takes ints, so both byte counts are cast. Values above 2,147,483,647 bytes
          // wrap around.
          long progressBytes = intent.getLongExtra("com.mellania.populerterlengkap2020.extra.PROGRESS_BYTES", 0);
          long totalBytes = intent.getLongExtra("com.mellania.populerterlengkap2020.extra.TOTAL_BYTES", 0);
          String toPath = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.TO_PATH");
          if (toPath == null) toPath = "";
          else
          {
            // Only the last path segment is shown. For example, "/data/files/song.mp3" becomes
            // "song.mp3". A backslash is searched only when there is no '/', so "x\\y.mp3" becomes
            // "y.mp3", and a string with no separator is shown whole.
            int sepIndex = toPath.lastIndexOf('/');
            if (sepIndex < 0) sepIndex = toPath.lastIndexOf('\\');
            if (sepIndex >= 0) toPath = toPath.substring(sepIndex + 1);
          }


          // This reuses the shared builder and the foreground notification id, so the ongoing
          // download notification is updated in place instead of a second one appearing.
          final Notification notification = AudioCacheService.this.getNotificationBuilder()
              .setContentText(toPath)
              .setProgress((int) totalBytes, (int) progressBytes, false)
              .build();

          AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
        }
      }

      if ("com.mellania.populerterlengkap2020.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        final String fromUrl = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI");
        if (fromUrl != null && fromUrl.length() > 0 && (cacheIsCurrent || AudioCacheService.this.cache.hasEntry(fromUrl)))
        {
          // A cancelled download is only recorded in the map state. Clients get no broadcast.
          AudioCacheService.this.cache.setState(fromUrl, CacheItem.State.CANCELLED);
          if (cacheIsCurrent || AudioCacheService.this.isDownloadPending(fromUrl))
          {
            if (AudioCacheService.this.pendingUrls != null)
            {
              AudioCacheService.this.pendingUrls.remove(fromUrl);
              if (AudioCacheService.this.pendingUrls.isEmpty())
                AudioCacheService.this.pendingUrls = null;
            }

            AudioCacheService.this.activeDownloads--;
            if (AudioCacheService.this.activeDownloads <= 0)
            {
              AudioCacheService.this.activeDownloads = 0;
              AudioCacheService.this.saveIfChanged();
              AudioCacheService.this.stopForeground(true);
            }
          }
        }
      }

      if ("com.mellania.populerterlengkap2020.FileDownloader.broadcast.ERROR".equals(action))
      {
        final String fromUrl = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI");
        if (fromUrl != null && fromUrl.length() > 0 && (cacheIsCurrent || AudioCacheService.this.cache.hasEntry(fromUrl)))
        {
          AudioCacheService.this.cache.setState(fromUrl, CacheItem.State.ERROR);

          // When the downloader supplies a message, this broadcast puts the message text in the
          // FILE extra. broadcastErrorMessage instead uses ERROR_MESSAGE for the text and FILE for
          // the URL.
          final String errorMessage = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0)
          {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.ERROR");
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            errorIntent.putExtra("com.mellania.populerterlengkap2020.extra.FILE", errorMessage);
            AudioCacheService.this.broadcastManager.sendBroadcast(errorIntent);
          }
          else
            AudioCacheService.this.broadcastError();

          if (cacheIsCurrent || AudioCacheService.this.isDownloadPending(fromUrl))
          {
            if (AudioCacheService.this.pendingUrls != null)
            {
              AudioCacheService.this.pendingUrls.remove(fromUrl);
              if (AudioCacheService.this.pendingUrls.isEmpty())
                AudioCacheService.this.pendingUrls = null;
            }

            AudioCacheService.this.activeDownloads--;
            if (AudioCacheService.this.activeDownloads <= 0)
            {
              AudioCacheService.this.activeDownloads = 0;
              AudioCacheService.this.saveIfChanged();
              AudioCacheService.this.stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Builds the notification once and keeps it, and downloadFile and the progress handler both use
   * it. Content text and progress persist between builds unless a caller resets them. The
   * "audio_cache" channel is created in onCreate on Android O and later.
   */
  private NotificationCompat.Builder getNotificationBuilder()
  {
    if (this.notificationBuilder == null)
      this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache")
          .setContentTitle(getString(R.string.status_downloading))
          .setCategory(NotificationCompat.CATEGORY_SERVICE)
          .setSmallIcon(android.R.drawable.stat_sys_download)
          .setTicker("")
          .setOnlyAlertOnce(true)
          .setOngoing(true)
          .setShowWhen(false);
    return this.notificationBuilder;
  }

  /**
   * Each call counts one more open download. Because every call uses the same notification id,
   * repeated calls replace a single notification instead of adding new ones.
   */
  private void showForegroundNotification(final Notification notification)
  {
    this.activeDownloads++;
    startForeground(R.id.audio_download_notification, notification);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist only from Android O on. On older versions the builder's channel
    // id has no effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel channel = new NotificationChannel("audio_cache",
          getString(R.string.audio_manager_notification_channel),
          NotificationManager.IMPORTANCE_LOW);
      // The channel has low importance and shows nothing on the lock screen, with no badge, lights
      // or vibration, so progress updates appear without alerting.
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      this.notificationManager.createNotificationChannel(channel);
    }

    // The map created by the constructor is kept, and only a null map or the EMPTY sentinel is
    // replaced. Either way the map gets statusChangeListener here.
    if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
      this.cache = new AudioCacheMap(DEFAULT_CAPACITY, this.cacheMapListener);
    this.cache.statusListener = this.statusChangeListener;

    if (this.downloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mellania.populerterlengkap2020.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mellania.populerterlengkap2020.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.mellania.populerterlengkap2020.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mellania.populerterlengkap2020.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mellania.populerterlengkap2020.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.downloaderReceiver = new FileDownloaderReceiver();
      if (this.downloaderReceiver != null) this.broadcastManager.registerReceiver(this.downloaderReceiver, filter);
    }

    if (this.saverReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.saverReceiver = new AudioCacheSaverReceiver();
      if (this.saverReceiver != null)
      {
        this.broadcastManager.registerReceiver(this.saverReceiver, filter);
        // Registering the receiver starts with no save recorded as in progress.
        this.savingFileName = "";
      }
    }

    if (this.loaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.loaderReceiver = new AudioCacheLoaderReceiver();
      if (this.loaderReceiver != null)
      {
        this.broadcastManager.registerReceiver(this.loaderReceiver, filter);
        // Registering the receiver starts with no load recorded as in progress.
        this.loadingFileName = "";
      }
    }

    if (this.updaterReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.SAVED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.CANCELLED");
      filter.addAction("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.updaterReceiver = new AudioCacheUpdaterReceiver();
      if (this.updaterReceiver != null) this.broadcastManager.registerReceiver(this.updaterReceiver, filter);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Reads the action from every start intent, which requires a non-null intent. START_NOT_STICKY
    // below keeps the system from restarting the service with a null one.
    final String action = intent.getAction();

    // START needs no handling: starting the service runs onCreate if it was not already running.
    if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.START"))
    {
    }
    else if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.SAVE_CACHE"))
    {
      String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
      // Without a FILENAME extra the save uses currentFileName. If both are empty, startSaver does
      // nothing.
      if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0)
        fileName = this.currentFileName;
      // With ONLY_IF_CHANGED set, the save is skipped unless a status change has happened since
      // the last SAVED outcome.
      if (!intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges())
      {
        saveCache(fileName);
      }
    }
    else if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.LOAD_CACHE"))
    {
      String fileName = intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FILENAME");
      // Without a FILENAME extra the load uses currentFileName. If both are empty, loadCache does
      // nothing.
      if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0)
        fileName = this.currentFileName;
      loadCache(fileName);
    }
    else if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.SET_ITEM"))
    {
    }
    else if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.DOWNLOAD"))
    {
      // The boolean result of downloadFile is dropped on this path, so a started caller learns the
      // outcome only from broadcasts.
      downloadFile(intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI"),
          intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.OVERWRITE", false),
          intent.getBooleanExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY", false),
          intent.getParcelableExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY_INTENT"));
    }
    else if (action.equals("com.mellania.populerterlengkap2020.AudioCache.action.DELETE"))
    {
      deleteCachedFile(intent.getStringExtra("com.mellania.populerterlengkap2020.extra.FROM_URI"));
    }

    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind creates a new ServiceBinder wrapping this instance.
    return new ServiceBinder<>(this);
  }

  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public void onDestroy()
  {
    // The receivers are unregistered first so no outcome can reach the service while it is being
    // torn down.
    if (this.downloaderReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }

    if (this.saverReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      this.savingFileName = "";
    }

    if (this.loaderReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loadingFileName = "";
    }

    if (this.updaterReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.updaterReceiver);
      this.updaterReceiver = null;
    }

    // startSaver puts the map in the static registry before the saver starts, so the saver can
    // still find the map after cache is set to null below.
    saveIfChanged();

    if (this.cache != null)
    {
      // Removing the listeners means later changes to that map, which may still be in the
      // registry, no longer call into this destroyed service.
      this.cache.statusListener = null;
      this.cache.deleteListener = null;
    }

    this.cache = null;

    super.onDestroy();
  }

  /**
   * Saves under currentFileName only when there are unsaved changes. startSaver ignores an empty
   * currentFileName.
   */
  private void saveIfChanged()
  {
    if (this.hasUnsavedChanges())
    {
      startSaver(this.currentFileName, this.cache);
    }
  }

  private void saveCache(final String fileName)
  {
    startSaver(fileName, this.cache);
  }

  /**
   * A save requested while a save of the same name is in progress is dropped, not queued. For
   * example, two SAVE_CACHE intents for "a" in a row start one save until its outcome clears
   * savingFileName. A save under another name replaces savingFileName, after which outcomes for
   * the earlier name are ignored.
   */
  private void startSaver(final String fileName, final AudioCacheMap map)
  {
    if (fileName != null && fileName.length() > 0 && map != null
        && !fileName.equals(this.savingFileName))
    {
      Intent intent = new Intent(this, AudioCacheSaver.class);
      AudioCacheService.registerCache(fileName, map);
      intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
      this.savingFileName = fileName;
      ContextCompat.startForegroundService(this, intent);
    }
  }

  /**
   * The load is skipped if the name is empty or already loading. Its outcome arrives in
   * AudioCacheLoaderReceiver. If the name matches pendingFileName, the deferred request is
   * consumed here.
   */
  final void loadCache(final String fileName)
  {
    if (fileName != null && fileName.length() > 0 && !fileName.equals(this.loadingFileName))
    {
      Intent intent = new Intent(this, AudioCacheLoader.class);
      intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
      this.loadingFileName = fileName;
      startService(intent);
      if (fileName.equals(this.pendingFileName)) this.pendingFileName = "";
    }
  }

  /**
   * The registry is static, so it is shared by instances and outlives a destroyed service. It is
   * created on first use. ConcurrentHashMap rejects null keys and values, and the guards in
   * registerCache avoid both.
   */
  private static Map<String, AudioCacheMap> cacheMaps;

  /**
   * A null map removes the entry for that name, and an empty or null name is ignored.
   */
  public static void registerCache(final String fileName, final AudioCacheMap cacheMap)
  {
    if (fileName != null && fileName.length() > 0)
    {
      if (cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
      if (cacheMaps != null)
      {
        if (cacheMap != null)
          cacheMaps.put(fileName, cacheMap);
        else
          cacheMaps.remove(fileName);
      }
    }
  }

  /**
   * Returns null for an empty name, before anything has been registered, or when the name has no
   * entry.
   */
  public static AudioCacheMap getRegisteredCache(final String fileName)
  {
    return (fileName != null && fileName.length() > 0 && cacheMaps != null) ?
        cacheMaps.get(fileName) : null;
  }

  /**
   * Skips names that markNotFound recorded in preferences and skips the current file.
   * loadingFileName is not touched, so a merge load never blocks or is blocked by a normal load.
   * The MERGE_AND_DELETE extra sends the outcome to the merge path of AudioCacheLoaderReceiver.
   */
  public final void loadForMerge(final String fileName)
  {
    if (fileName.length() > 0)
    {
      boolean markedNotFound = false;
      if (fileName.length() > 0) {
        SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null) markedNotFound = prefs.getBoolean("notfound_" + fileName, false);
      }

      if (!markedNotFound && !fileName.equals(this.currentFileName))
      {
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
        intent.putExtra("com.mellania.populerterlengkap2020.extra.MERGE_AND_DELETE", true);
        startService(intent);
      }
    }
  }

  /**
   * With no map registered for the new name, the current map (with save) or an empty map becomes
   * current, is registered at once, and the file is loaded. The later LOADED broadcast for that
   * file calls back here with save=true. With a registered map, that map takes over the listeners
   * and, when save is true, absorbs the entries of the outgoing cache. currentFileName changes
   * last, once the cache is in place.
   */
  private void switchCache(final String newFileName, final boolean save)
  {
    AudioCacheMap newCache = AudioCacheService.getRegisteredCache(newFileName);
    if (newCache == null)
    {
      // With save false, or with no map, an empty placeholder map stands in while the load runs.
      // With save true, the current entries stay and become the new file's map.
      if (!save || this.cache == null) this.cache = new AudioCacheMap(DEFAULT_CAPACITY, this.cacheMapListener);
      this.cache.statusListener = this.statusChangeListener;
      AudioCacheService.registerCache(newFileName, this.cache);
      loadCache(newFileName);
    }
    else
    {
      newCache.deleteListener = this.cacheMapListener;
      newCache.statusListener = this.statusChangeListener;

      if (save && this.cache != null && newCache != this.cache)
      {
        newCache.mergeFrom(this.cache);
      }

      this.cache = newCache;
    }

    this.currentFileName = newFileName;
  }

  /**
   * Example: with "a" current, setCurrentFile("b") registers the map under "a", saves it, and
   * calls switchCache("b", false). If "b" has no registered map, an empty map is registered under
   * "b" and "b" starts loading. With no current name, the existing entries move to the new name
   * unsaved. A call with the current name does nothing.
   */
  public final void setCurrentFile(final String newFileName)
  {
    if (newFileName.length() > 0)
    {
      if (this.cache != null)
      {
        if (newFileName.equals(this.currentFileName))
        {
          return;
        }
        if (this.currentFileName == null || this.currentFileName.length() <= 0)
        {
          switchCache(newFileName, true);
          return;
        }
        AudioCacheService.registerCache(this.currentFileName, this.cache);
        saveCache(this.currentFileName);
      }
      switchCache(newFileName, false);
    }
  }

  private boolean hasUnsavedChanges()
  {
    // Example: a save that completes at t=900 followed by a status change at t=1000 leaves unsaved
    // changes, because 1000 > 900.
    return this.lastRequestTime > this.lastSavedTime;
  }

  private void addPendingUrl(final String fromUrl)
  {
    // ArraySet ignores a URL that is already present, so repeated adds leave the set unchanged.
    if (this.pendingUrls == null) this.pendingUrls = new ArraySet<>();
    this.pendingUrls.add(fromUrl);
  }

  final boolean isDownloadPending(final String fromUrl)
  {
    return this.pendingUrls != null && fromUrl != null && this.pendingUrls.contains(fromUrl);
  }

  public final boolean download(String fromUrl)
  {
    // Downloads without overwriting and without autoplay.
    return downloadFile(fromUrl, false, false, null);
  }

  public final boolean downloadFile(final String fromUrl,
                                    final boolean overwrite,
                                    final boolean autoplay,
                                    final PendingIntent autoplayCallback)
  {
    // Returns true in three cases: the URL is already pending, a cached file exists for it, or a
    // download was started. It returns false when there is no map, the URL is empty, or there is
    // no connection, and nothing changes in those cases. A second request for a pending URL is not
    // counted again.
    final boolean isAlreadyPending = isDownloadPending(fromUrl);
    if (isAlreadyPending)
    {
      return true;
    }
    else
    {
      if (this.cache != null && fromUrl != null && fromUrl.length() > 0)
      {
        // A cached entry whose file is missing from disk falls through and is downloaded again.
        if (!overwrite && this.cache.isCached(fromUrl))
        {
          String cacheFilePath = this.cache.getLocalPath(fromUrl);
          File cacheFile = new File(cacheFilePath);
          if (cacheFile.exists())
          {
            this.cache.setState(fromUrl, CacheItem.State.READY);
            broadcastAlreadyCached(fromUrl, cacheFilePath);
            return true;
          }
        }

        if (ConnectivityUtil.isConnected())
        {
          // The foreground notification is shown, and the download counted, before the downloader
          // starts.
          this.showForegroundNotification(this.getNotificationBuilder()
              .setContentText("")
              .build());
          this.cache.setState(fromUrl, CacheItem.State.QUEUED);

          File cacheDir = new File(this.cache.getCacheDirectory());
          cacheDir.mkdirs();

          // A new local path is created and stored in the entry, and TO_PATH reads it back from
          // the map.
          String tempPath = this.cache.createLocalPath(fromUrl);
          this.cache.setLocalPath(fromUrl, tempPath);

          Intent intent = new Intent(this, FileDownloader.class);

          intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
          intent.putExtra("com.mellania.populerterlengkap2020.extra.TO_PATH", this.cache.getLocalPath(fromUrl));
          intent.putExtra("com.mellania.populerterlengkap2020.extra.ACCEPT_HEADER", "audio/*");
          intent.putExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY", autoplay);
          // Stamping the current name lets FileDownloaderReceiver later tell whether the download
          // still belongs to the current file.
          intent.putExtra("com.mellania.populerterlengkap2020.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
          intent.putExtra("com.mellania.populerterlengkap2020.extra.TIMESTAMP", System.currentTimeMillis());
          if (autoplayCallback != null)
            intent.putExtra("com.mellania.populerterlengkap2020.extra.AUTOPLAY_INTENT", autoplayCallback);

          // The downloader always receives false here. The overwrite parameter only decides
          // whether the cached-file check above is skipped.
          intent.putExtra("com.mellania.populerterlengkap2020.extra.OVERWRITE", false);

          ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
          // Listing text/html as unacceptable lets the downloader reject responses of that type.
          unacceptableMimeTypes.add("text/html");
          intent.putStringArrayListExtra("com.mellania.populerterlengkap2020.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

          startService(intent);

          // The URL is marked pending after the downloader is started, so the next call for this
          // URL returns early.
          this.addPendingUrl(fromUrl);
          return true;
        }
      }
      return false;
    }
  }


  /**
   * A cancel request is sent only for entries that are QUEUED or DOWNLOADING. The downloader
   * reports back with a CANCELLED broadcast, and that broadcast closes the pending download.
   */
  public final void cancelDownload(String fromUrl)
  {
    if (this.cache != null && fromUrl != null && fromUrl.length() > 0)
    {
      CacheItem.State state = this.cache.getState(fromUrl);
      if (state == CacheItem.State.QUEUED || state == CacheItem.State.DOWNLOADING)
      {
        final Intent intent = new Intent("com.mellania.populerterlengkap2020.FileDownloader.action.CANCEL", null,
            AudioCacheService.this.getApplicationContext(),
            FileDownloader.class);

        intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
        intent.putExtra("com.mellania.populerterlengkap2020.extra.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.mellania.populerterlengkap2020.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
        startService(intent);
      }
    }
  }

  /**
   * Acts only when the map is present, the URL is non-empty, a connection is available and the
   * entry is cached. It returns true whenever those checks pass, even when the entry has no local
   * path.
   */
  public final boolean deleteCachedFile(final String fromUrl)
  {
    // the file itself is deleted on a background task
    if (this.cache != null && fromUrl != null && fromUrl.length() > 0 &&
        ConnectivityUtil.isConnected() && this.cache.isCached(fromUrl))
    {
      final String toPath = this.cache.getLocalPath(fromUrl);

      if (toPath != null && toPath.length() > 0)
      {
        File cacheFile = new File(toPath);
        if (cacheFile.exists())
        {
          new FileDeleter(new FileDeleter.DeleteCallback() {
            @Override
            public final void onDeleted(boolean success)
            {
              if (success)
              {
                // After a successful delete the entry is kept, marked as not downloaded and READY,
                // so it can be downloaded again.
                AudioCacheService.this.cache.setDownloaded(fromUrl, false);
                AudioCacheService.this.cache.setState(fromUrl, CacheItem.State.READY);
                AudioCacheService.this.broadcastDeleted(fromUrl, toPath);
              }
              else
                AudioCacheService.this.broadcastErrorMessage(fromUrl,
                    getString(R.string.unable_to_delete_file, toPath));
            }
          }).execute(new String[] { toPath });
        }
        else
        {
          // When the file is already gone, only the entry is reset, and no broadcast is sent.
          this.cache.setDownloaded(fromUrl, false);
          this.cache.setState(fromUrl, CacheItem.State.READY);
        }
      }
      return true;
    }
    return false;
  }

  public final String getCacheDirectory()
  {
    // This delegate and the ones after it return neutral values ("", false, CacheItem.empty()) or
    // do nothing once onDestroy has set cache to null.
    return (this.cache != null) ? this.cache.getCacheDirectory() : "";
  }
  public final CacheItem getItem(final String fromUrl)
  {
    return (this.cache != null) ? this.cache.getItem(fromUrl) : CacheItem.empty();
  }
  public final boolean hasEntry(final String fromUrl)
  {
    return (this.cache != null) ? this.cache.hasEntry(fromUrl) : false;
  }
  public final boolean isCached(final String fromUrl)
  {
    return (this.cache != null) ? this.cache.isCached(fromUrl) : false;
  }
  public final void setDownloaded(final String fromUrl, boolean downloaded)
  {
    if (this.cache != null) this.cache.setDownloaded(fromUrl, downloaded);
  }
  public final void setSize(final String fromUrl, int size)
  {
    if (this.cache != null) this.cache.setSize(fromUrl, size);
  }
  public final void setState(final String fromUrl, CacheItem.State state)
  {
    if (this.cache != null) this.cache.setState(fromUrl, state);
  }

  public final void setSizeAndState(final String fromUrl, int newSize, CacheItem.State newState)
  {
    if (this.cache != null) this.cache.setSizeAndState(fromUrl, newSize, newState);
  }

  public final String getLocalPath(final String fromUrl)
  {
    return (this.cache != null) ? this.cache.getLocalPath(fromUrl) : "";
  }
  public final String getTempPath(final String fromUrl)
  {
    return (this.cache != null) ? this.cache.getTempPath(fromUrl) : "";
  }

  /*
   *   Broadcast methods
   */
  final void broadcastDownloading(final String fromUrl, final String toPath)
  {
    // Like the other broadcast methods, this sends through LocalBroadcastManager with
    // CATEGORY_DEFAULT, so only receivers registered in this process receive it.
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.TO_PATH", toPath);
    this.broadcastManager.sendBroadcast(intent);
  }

  final void broadcastDownloaded(final String fromUrl, final String toPath)
  {
    // Both FileDownloaderReceiver and AudioCacheUpdaterReceiver send this, so one download can be
    // announced twice.
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.TO_PATH", toPath);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sent when downloadFile finds the file already on disk and starts no download.
   */
  private void broadcastAlreadyCached(final String fromUrl, final String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.ALREADY_IN_CACHE");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.TO_PATH", toPath);
    this.broadcastManager.sendBroadcast(intent);
  }

  final void broadcastSaved(final String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  final void broadcastLoaded(final String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  final void broadcastCancelled(final String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.CANCELLED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  final void broadcastDeleted(final String fromUrl, final String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.DELETED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FROM_URI", fromUrl);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.TO_PATH", toPath);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Carries an empty FILE extra and no ERROR_MESSAGE extra.
   */
  final void broadcastError()
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FILE", "");
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Callers pass a source URL as fileName, and it is sent in the FILE extra.
   */
  final void broadcastErrorMessage(final String fileName, final String errorMessage)
  {
    Intent intent = new Intent();
    intent.setAction("com.mellania.populerterlengkap2020.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.mellania.populerterlengkap2020.extra.FILE", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Stores a persistent flag "notfound_" + fileName in the "AudioCacheService" preferences, and
   * apply writes it in the background. In this class the flag is only ever set to true, and only
   * loadForMerge reads it.
   */
  private static void markNotFound(Context context, final String fileName)
  {
    if (fileName != null && fileName.length() > 0) {
      SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor e = prefs.edit();
        if (e != null) {
          e.putBoolean("notfound_" + fileName, true);
          e.apply();
        }
      }
    }
  }

  /**
   * Exposes DEFAULT_CAPACITY to other code in the package.
   */
  static int getDefaultCapacity()
  {
    return DEFAULT_CAPACITY;
  }
}
