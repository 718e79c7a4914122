/*
 * Runs queued download requests one at a time on the IntentService worker thread and reports them
 * through local broadcasts. Cancels bypass the queue: onStartCommand runs on the main thread and
 * records a cancel time for the URL in cancelTimes before the intent is queued. The worker checks
 * that map before connecting and after each read. A request is cancelled when its own TIMESTAMP is
 * at or before the last cancel time for its URL. Each outcome is sent as CANCELLED, DOWNLOADING,
 * PROGRESS, DOWNLOADED or ERROR, built by reply and delivered by send.
 */
package com.mellania.populerterlengkap2020;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time, and reports each step with a
 * broadcast carrying FROM_URI and AUDIO_CACHE_FILENAME. The bytes go to TO_PATH + ".part" (the
 * cache map's temp path) and are renamed to TO_PATH once complete. A cancel is handled at once in
 * onStartCommand: it stops the running or queued downloads of its URL requested before it.
 */
public class FileDownloader extends IntentService
{
  private static final String PREFIX = "com.mellania.populerterlengkap2020.FileDownloader.";
  private static final String EXTRA = "com.mellania.populerterlengkap2020.extra.";
  private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

  /**
   * URL -> the TIMESTAMP of its last cancel.
   */
  private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

  public FileDownloader()
  {
    super("FileDownloader");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
    {
      String fromUrl = intent.getStringExtra(EXTRA + "FROM_URI");
      // A cancel without TIMESTAMP uses its arrival time, so it stops every request stamped
      // earlier. Entries are never removed here; a later cancel for the same URL replaces the
      // time.
      if (fromUrl != null)
        this.cancelTimes.put(fromUrl, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
    }
    // the cancel is queued too, so the service stops only once the queue is done; onHandleIntent
    // ignores it
    return super.onStartCommand(intent, flags, startId);
  }

  private boolean isCancelled(String fromUrl, long timestamp)
  {
    Long cancelTime = this.cancelTimes.get(fromUrl);
    // Example: a request stamped 100 and a cancel stamped 150 give 150 >= 100, so the request is
    // cancelled. A request stamped 200 still runs, and equal stamps count as cancelled.
    return cancelTime != null && cancelTime >= timestamp;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
      return;
    final String fromUrl = intent.getStringExtra(EXTRA + "FROM_URI");
    final String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
    // A request without TIMESTAMP gets 0, so any recorded cancel for its URL stops it.
    final long timestamp = intent.getLongExtra(EXTRA + "TIMESTAMP", 0);
    if (fromUrl == null || toPath == null)
      return;

    File file = new File(toPath);
    File partFile = new File(toPath + ".part");
    HttpURLConnection connection = null;
    try
    {
      if (isCancelled(fromUrl, timestamp))
      {
        send(reply(intent, "CANCELLED"));
        return;
      }
      // DOWNLOADING is sent before connecting, so receivers see it even when the connection then
      // fails.
      send(reply(intent, "DOWNLOADING").putExtra(EXTRA + "TO_PATH", toPath));
      connection = (HttpURLConnection) new URL(fromUrl).openConnection();
      String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
      if (accept != null)
        connection.setRequestProperty("Accept", accept);

      int code = connection.getResponseCode();
      // Any status other than 200 ends the request with ERROR, for example "HTTP 404 Not Found",
      // before any file is written.
      if (code != HttpURLConnection.HTTP_OK)
      {
        send(reply(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", "HTTP " + code + " " + connection.getResponseMessage()));
        return;
      }
      String mimeType = connection.getContentType();
      ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
      // Only the media type before any ';' is compared, trimmed and lowercased: "Audio/MPEG;
      // charset=x" becomes "audio/mpeg". List entries must be lowercase to match.
      if (mimeType != null && unacceptable != null &&
          unacceptable.contains(mimeType.split(";")[0].trim().toLowerCase()))
      {
        send(reply(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", "Unacceptable content type " + mimeType));
        return;
      }

      // An unknown length (-1) becomes 0, so receivers get TOTAL_BYTES 0 when the size is not
      // known.
      long totalBytes = Math.max(connection.getContentLengthLong(), 0);
      long progressBytes = 0;
      // Starting at 0 means the first chunk always sends a progress broadcast.
      long lastProgressTime = 0;
      byte[] buffer = new byte[32768];
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile))
      {
        for (int count; (count = in.read(buffer)) != -1; )
        {
          if (isCancelled(fromUrl, timestamp))
          {
            // Only the partial file is removed; TO_PATH is not touched, so any file already there
            // stays.
            partFile.delete();
            send(reply(intent, "CANCELLED"));
            return;
          }
          out.write(buffer, 0, count);
          progressBytes += count;
          // at most four progress broadcasts a second
          if (System.currentTimeMillis() - lastProgressTime >= 250)
          {
            lastProgressTime = System.currentTimeMillis();
            send(reply(intent, "PROGRESS")
                .putExtra(EXTRA + "PROGRESS_BYTES", progressBytes)
                .putExtra(EXTRA + "TOTAL_BYTES", totalBytes)
                .putExtra(EXTRA + "TO_PATH", toPath));
          }
        }
      }
      // The rename runs after the try block has closed both streams, so the renamed file holds
      // every byte written.
      if (!partFile.renameTo(file))
        throw new IOException("Unable to rename " + partFile + " to " + file);

      send(reply(intent, "DOWNLOADED")
          .putExtra(EXTRA + "TO_PATH", toPath)
          .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false))
          .putExtra(EXTRA + "AUTOPLAY_INTENT", (PendingIntent) intent.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT")));
    }
    catch (IOException e)
    {
      // Covers connection, read, write and rename failures alike; the partial file is removed
      // before ERROR is sent.
      partFile.delete();
      send(reply(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.toString()));
    }
    finally
    {
      // Runs on every exit, including the early returns for a cancel, an HTTP status or a content
      // type.
      if (connection != null)
        connection.disconnect();
    }
  }

  // a broadcast about the requested download, named PREFIX + "broadcast." + name
  private Intent reply(Intent request, String name)
  {
    Intent reply = new Intent(PREFIX + "broadcast." + name);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    // Receivers match a broadcast to its request by these two extras copied from it; either one is
    // null when the request did not carry it.
    reply.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
    reply.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME"));
    return reply;
  }

  private void send(Intent reply)
  {
    // LocalBroadcastManager delivers only to receivers registered in this app's process.
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }
}
