/*
 * Saves a registered cache map in the background. onHandleIntent looks the map up in
 * AudioCacheService by file name, writes it with the static save and sends SAVED or ERROR by local
 * broadcast with the file name. The service runs in the foreground while it works.
 * AudioCacheUpdater uses its notification builder and its save method as well.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map registered under FILENAME into the app's private file of that name and replies
 * SAVED, or ERROR when no map is registered or the file cannot be written.
 */
public class AudioCacheSaver extends IntentService
{
  private static final String EXTRA_FILENAME = "com.mellania.populerterlengkap2020.extra.FILENAME";

  public AudioCacheSaver()
  {
    super("AudioCacheSaver");
  }

  /**
   * Started with startForegroundService: each start must be followed by startForeground. The id
   * (the updater's is 2) differs from the download notification's, which this must not replace.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Called for every start before the base queues the intent for the worker thread.
    startForeground(1, foregroundNotification(this));
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    final AudioCacheMap map = AudioCacheService.getRegisteredCache(fileName);
    // Stays ERROR both when no map is registered and when writing fails.
    String result = "ERROR";
    if (map != null)
    {
      try
      {
        save(this, fileName, map);
        result = "SAVED";
      } catch (IOException e)
      {
        // reported as ERROR
      }
    }
    Intent reply = new Intent("com.mellania.populerterlengkap2020.AudioCacheSaver.broadcast." + result);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA_FILENAME, fileName);
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }

  /**
   * The map stays locked while its file is written, so two writers of one map take turns.
   */
  static void save(Context context, String fileName, AudioCacheMap map) throws IOException
  {
    synchronized (map)
    {
      // MODE_PRIVATE starts the file empty rather than appending, so each save replaces the whole
      // earlier content.
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
          context.openFileOutput(fileName, Context.MODE_PRIVATE))))
      {
        map.write(out);
      }
    }
  }

  static Notification foregroundNotification(Context context)
  {
    return new NotificationCompat.Builder(context, "audio_cache")
        .setContentTitle(context.getString(R.string.app_name))
        .setSmallIcon(android.R.drawable.stat_notify_sync)
        .build();
  }
}
