/*
 * Every operation is keyed by the source URL, and StatusListener receives that same URL with each
 * new CacheItem.State.
 */
package com.mellania.populerterlengkap2020;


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

  boolean deleteCachedFile(String fromUrl);

  boolean isCached(String fromUrl);

  String getLocalPath(String fromUrl);

  void setCurrentFile(String newFileName);
}
