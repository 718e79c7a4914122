/*
 * Stores the application context in a static field at process start, so code without a context of
 * its own can reach it.
 */
package com.mellania.populerterlengkap2020;

import android.app.Application;
import android.content.Context;

public class PlayerApplication extends Application
{
  /**
   * The application context, for code that runs without one (ConnectivityUtil, AudioCacheMap).
   */
  static Context context;

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Null until this onCreate has run.
    context = getApplicationContext();
  }
}
