/*
 * Keeps per-URL download records (local path, downloaded flag, size, state) in insertion order,
 * enforces a size cap on every insert, and serialises the records to and from a DataStream format.
 * The setters create a missing URL's entry through item, while readers such as getItem, getState
 * and getLocalPath never add one. State changes reach statusListener after the lock is released.
 * Evictions reach deleteListener from inside the insert that caused them.
 */
package com.mellania.populerterlengkap2020;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Track URL -> CacheItem, holding at most `capacity` entries: past it, the oldest entry is dropped
 * and its file deleted. Every method locks the map, since the saver and updater threads read and
 * write it beside the main thread; the listeners are told outside the lock.
 */
public class AudioCacheMap
{
  public interface DeleteListener
  {
    /**
     * success is File.delete's result; this is called only when the evicted entry's file existed.
     */
    void onDeleted(String fromUrl, String toPath, boolean success);
  }

  /**
   * With capacity 0 every insert is evicted at once, so this map stays empty whatever is written
   * to it.
   */
  public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

  /**
   * Volatile so a listener set on one thread is seen by the saver and updater threads without
   * taking the lock.
   */
  public volatile DeleteListener deleteListener;
  public volatile CacheManager.StatusListener statusListener;

  private final int capacity;
  /**
   * Insertion-ordered, so the eldest entry is the one first added; updating an existing URL does
   * not move it.
   */
  private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>()
  {
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest)
    {
      // Example: with capacity 2 holding A and B, adding C makes size 3, so A is removed and its
      // file deleted.
      if (size() <= AudioCacheMap.this.capacity)
        return false;
      // removeEldestEntry runs inside put, so this file work happens while the caller holds the
      // map's lock.
      File file = new File(eldest.getValue().localPath);
      DeleteListener listener = AudioCacheMap.this.deleteListener;
      if (file.exists())
      {
        boolean success = file.delete();
        if (listener != null)
          listener.onDeleted(eldest.getKey(), file.getPath(), success);
      }
      // Returning true drops the entry even when its file was already gone.
      return true;
    }
  };

  public AudioCacheMap(int capacity, DeleteListener deleteListener)
  {
    this.capacity = capacity;
    this.deleteListener = deleteListener;
  }

  // the entry for a URL, added when missing
  private CacheItem item(String fromUrl)
  {
    CacheItem item = this.items.get(fromUrl);
    if (item == null)
    {
      item = new CacheItem();
      this.items.put(fromUrl, item);
    }
    return item;
  }

  /**
   * Adds the other map's entries; where both hold a URL, the other map's entry wins.
   */
  public void mergeFrom(AudioCacheMap other)
  {
    Map<String, CacheItem> entries;
    // Other's entries are copied under its own lock and merged under this one, so the two locks
    // are never held together.
    synchronized (other)
    {
      entries = new LinkedHashMap<>(other.items);
    }
    synchronized (this)
    {
      // An existing URL takes the other entry's object but keeps its place; new URLs go last and
      // may evict the eldest.
      this.items.putAll(entries);
    }
  }

  public synchronized boolean hasEntry(String fromUrl)
  {
    return this.items.containsKey(fromUrl);
  }

  public void setState(String fromUrl, CacheItem.State state)
  {
    synchronized (this)
    {
      // item adds the URL when missing, so setting a state creates an entry.
      item(fromUrl).state = state;
    }
    // Read once into a local so the null check and the call see the same listener; the call is
    // made without the lock.
    CacheManager.StatusListener listener = this.statusListener;
    if (listener != null)
      listener.onStatusChanged(fromUrl, state);
  }

  public synchronized void setDownloaded(String fromUrl, boolean downloaded)
  {
    item(fromUrl).downloaded = downloaded;
  }

  public synchronized boolean isCached(String fromUrl)
  {
    CacheItem item = this.items.get(fromUrl);
    return item != null && item.downloaded;
  }

  public synchronized String getLocalPath(String fromUrl)
  {
    CacheItem item = this.items.get(fromUrl);
    // An empty string for an unknown URL, never null.
    return (item != null) ? item.localPath : "";
  }

  /**
   * The path FileDownloader writes to until the download is complete: the local path + ".part".
   */
  public String getTempPath(String fromUrl)
  {
    return getLocalPath(fromUrl) + ".part";
  }

  public synchronized void setLocalPath(String fromUrl, String localPath)
  {
    item(fromUrl).localPath = localPath;
  }

  /**
   * The app's cache folder for downloads.
   */
  public String getCacheDirectory()
  {
    return new File(PlayerApplication.context.getCacheDir(), "audio").getPath();
  }

  /**
   * A new file path in the cache folder, ending with the URL's file name.
   */
  public String createLocalPath(String fromUrl)
  {
    String name = fromUrl.substring(fromUrl.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
    // The random UUID keeps two URLs with the same file name from sharing a path.
    return new File(getCacheDirectory(), UUID.randomUUID() + "-" + name).getPath();
  }

  public synchronized CacheItem.State getState(String fromUrl)
  {
    CacheItem item = this.items.get(fromUrl);
    return (item != null) ? item.state : null;
  }

  /**
   * The entry itself, or CacheItem.empty() when the URL has none.
   */
  public synchronized CacheItem getItem(String fromUrl)
  {
    CacheItem item = this.items.get(fromUrl);
    return (item != null) ? item : CacheItem.empty();
  }

  public synchronized void setSize(String fromUrl, int size)
  {
    item(fromUrl).size = size;
  }

  /**
   * The size is stored before setState tells the listener, so the listener sees the new size.
   */
  public void setSizeAndState(String fromUrl, int size, CacheItem.State state)
  {
    setSize(fromUrl, size);
    setState(fromUrl, state);
  }

  /**
   * Format: the entry count, then per entry its URL, local path, downloaded flag, size and state.
   */
  public synchronized void write(DataOutputStream out) throws IOException
  {
    // Written under the lock, so the count matches the entries that follow.
    out.writeInt(this.items.size());
    for (Map.Entry<String, CacheItem> entry : this.items.entrySet())
    {
      CacheItem item = entry.getValue();
      out.writeUTF(entry.getKey());
      out.writeUTF(item.localPath);
      out.writeBoolean(item.downloaded);
      out.writeInt(item.size);
      // Stored by enum name, so renaming a State constant makes read fail on older files.
      out.writeUTF(item.state.name());
    }
  }

  public synchronized void read(DataInputStream in) throws IOException
  {
    // A count of zero or less reads no entries.
    for (int count = in.readInt(); count > 0; count--)
    {
      // Entries go through item, so a URL repeated in the file updates one entry, and a count
      // above capacity evicts the first ones read.
      CacheItem item = item(in.readUTF());
      item.localPath = in.readUTF();
      item.downloaded = in.readBoolean();
      item.size = in.readInt();
      item.state = CacheItem.State.valueOf(in.readUTF());
    }
  }
}
