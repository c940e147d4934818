/*
 * Receives the ringtone service's success and error broadcasts for the audio activity; neither
 * action changes anything in the activity.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61793$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio61793 activity;
  
  public Audio61793$SetRingtoneReceiver(Audio61793 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action);
    }
  }
}
