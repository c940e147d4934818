/*
 * A broadcast receiver whose onReceive ignores every intent, so receiving one has no effect.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio61800 audio;

   @Override
   public void onReceive(Context context, Intent intent)
   {
   }
}
