/*
 * Reports whether the active network is connected. It reads ConnectivityManager through
 * PlayerApplication.context, which must be set before isConnected is called.
 */
package com.mellania.populerterlengkap2020;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil
{
  /**
   * True when the active network is connected.
   */
  public static boolean isConnected()
  {
    ConnectivityManager manager = (ConnectivityManager) PlayerApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    // When there is no active network the result is null, and that counts as not connected.
    return network != null && network.isConnected();
  }
}
