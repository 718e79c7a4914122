/*
 * The deletes run off the main thread, and one combined result goes to the callback in
 * onPostExecute.
 */
package com.mellania.populerterlengkap2020;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files in the background and tells the callback, on the main thread, whether every one
 * of them was deleted.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean>
{
  public interface DeleteCallback
  {
    void onDeleted(boolean success);
  }

  private final DeleteCallback callback;

  public FileDeleter(DeleteCallback callback)
  {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths)
  {
    boolean success = true;
    for (String path : paths)
      success &= new File(path).delete();
    return success;
  }

  @Override
  protected void onPostExecute(Boolean success)
  {
    this.callback.onDeleted(success);
  }
}
