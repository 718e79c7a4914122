/*
 * A mutable record of one cached track. A new item, such as one from empty(), has an empty
 * localPath, downloaded false, size 0 and state READY.
 */
package com.mellania.populerterlengkap2020;

/**
 * One entry of an AudioCacheMap: where the track's file is, whether it is downloaded, its size
 * and the state of its download.
 */
public class CacheItem
{
  public enum State
  {
    QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
  }

  public String localPath = "";
  public boolean downloaded;
  public int size;
  public State state = State.READY;

  public static CacheItem empty()
  {
    return new CacheItem();
  }
}
