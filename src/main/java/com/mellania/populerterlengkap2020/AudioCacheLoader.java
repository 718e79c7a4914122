/*
 * Loads a saved audio cache map from the app's private storage on the IntentService worker thread.
 * It hands the map to AudioCacheService.registerCache under its file name. It then reports the
 * outcome with a local broadcast whose action ends in LOADED, FILE_NOT_FOUND or ERROR. The static
 * load is shared with AudioCacheUpdater, which falls back to it when no map is registered.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME into a new map, registers it under that name and replies
 * LOADED, FILE_NOT_FOUND or ERROR, echoing MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
  private static final String EXTRA_FILENAME = "com.mellania.populerterlengkap2020.extra.FILENAME";
  private static final String EXTRA_MERGE_AND_DELETE = "com.mellania.populerterlengkap2020.extra.MERGE_AND_DELETE";

  public AudioCacheLoader()
  {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    String result;
    try
    {
      // registerCache only runs once load has returned, so a failed read never registers a partly
      // filled map.
      AudioCacheService.registerCache(fileName, load(this, fileName));
      result = "LOADED";
    } catch (FileNotFoundException e)
    {
      // Caught ahead of IOException, its superclass, so a missing file is told apart from a broken
      // one.
      result = "FILE_NOT_FOUND";
    } catch (IOException | IllegalArgumentException e)
    {
      // IllegalArgumentException comes from CacheItem.State.valueOf on a state name the enum
      // lacks; a file cut short ends in EOFException, which is an IOException.
      result = "ERROR";
    }
    Intent reply = new Intent("com.mellania.populerterlengkap2020.AudioCacheLoader.broadcast." + result);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA_FILENAME, fileName);
    // The flag is only passed through for the receiver to act on; it defaults to false when the
    // request had none.
    reply.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }

  /**
   * A missing file throws FileNotFoundException.
   */
  static AudioCacheMap load(Context context, String fileName) throws IOException
  {
    // The map gets no delete listener, so entries it drops past capacity while reading have their
    // files deleted without notice.
    AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName))))
    {
      map.read(in);
    }
    return map;
  }
}
