package com.example.android.trivialdrivesample.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing updates; forwards each broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{

  private Listener listener;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (listener != null)
    {
      listener.onBroadcast();
    }
  }

  public interface Listener
  {

    /**
     * Called when a billing update broadcast is received.
     */
    void onBroadcast();
  }

}
