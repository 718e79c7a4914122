/*
 * Applies one finished download to a cache file on the worker thread and reports back by local
 * broadcast. It prefers the live map AudioCacheService has registered, so whoever holds that map
 * sees the update at once. Otherwise it works on a copy read from the file, or a new one, which is
 * saved and then dropped. The SAVED reply passes the autoplay flag and intent through for the
 * receiver.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the current one: the map registered
 * under AUDIO_CACHE_FILENAME, else the one in that file (a new one when there is no file), gets KEY
 * marked downloaded at PATH and is saved. Replies SAVED (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT) or
 * ERROR (KEY).
 */
public class AudioCacheUpdater extends IntentService
{
  private static final String EXTRA = "com.mellania.populerterlengkap2020.extra.";

  public AudioCacheUpdater()
  {
    super("AudioCacheUpdater");
  }

  /**
   * Started with startForegroundService: each start must be followed by startForeground.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Id 2 keeps this notification apart from the saver's id 1, so both services can run at once.
    startForeground(2, AudioCacheSaver.foregroundNotification(this));
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Any other action is ignored and no reply is sent.
    if (!"com.mellania.populerterlengkap2020.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
      return;
    final String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
    final String key = intent.getStringExtra(EXTRA + "KEY");
    final String path = intent.getStringExtra(EXTRA + "PATH");
    Intent reply;
    try
    {
      // A registered map is changed in place, so its status listener hears the state change.
      AudioCacheMap map = AudioCacheService.getRegisteredCache(fileName);
      if (map == null)
      {
        try
        {
          map = AudioCacheLoader.load(this, fileName);
        } catch (FileNotFoundException e)
        {
          // A missing file starts an empty map rather than failing, so the first update creates
          // the file.
          map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        }
      }
      // Path and flag are set before setState, so a status listener sees the complete entry.
      map.setLocalPath(key, path);
      map.setDownloaded(key, true);
      map.setState(key, CacheItem.State.DOWNLOADED);
      AudioCacheSaver.save(this, fileName, map);

      reply = new Intent("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.SAVED");
      reply.putExtra(EXTRA + "PATH", path);
      reply.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
      reply.putExtra(EXTRA + "AUTOPLAY_INTENT", (PendingIntent) intent.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
    } catch (IOException | IllegalArgumentException e)
    {
      // The ERROR reply carries only KEY, with no path or autoplay extras.
      reply = new Intent("com.mellania.populerterlengkap2020.AudioCacheUpdater.broadcast.ERROR");
    }
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA + "KEY", key);
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }
}
