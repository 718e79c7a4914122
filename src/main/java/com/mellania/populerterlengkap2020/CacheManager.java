package com.mellania.populerterlengkap2020;

import android.app.PendingIntent;

/**
 * The calls a client bound to AudioCacheService makes.
 */
public interface CacheManager
{
  interface StatusListener
  {
    void onStatusChanged(String fromUrl, CacheItem.State status);
  }

  boolean download(String fromUrl);

  boolean downloadFile(String fromUrl, boolean overwrite, boolean autoplay, PendingIntent autoplayCallback);

  void cancelDownload(String fromUrl);

  boolean deleteCachedFile(String fromUrl);

  boolean hasEntry(String fromUrl);

  boolean isCached(String fromUrl);

  CacheItem getItem(String fromUrl);

  String getLocalPath(String fromUrl);

  void setCurrentFile(String newFileName);

  void loadForMerge(String fileName);
}
