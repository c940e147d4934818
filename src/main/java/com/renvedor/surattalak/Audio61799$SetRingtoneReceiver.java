/*
 * Created and registered by the activity in onStart, with a filter for the two SetRingtoneService
 * actions, and unregistered in onStop.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; neither action changes
 * anything in the activity.
 */
public class Audio61799$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio61799 audio;

   public Audio61799$SetRingtoneReceiver( Audio61799 audio )
   {
      super();
      this.audio = audio;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      // The constant is compared first, so a null action matches neither branch and does not
      // throw.
      if ( "com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals( action ) )
      {
      }
      else if ( "com.renvedor.surattalak.SetRingtoneService.ERROR".equals( action ) )
      {
      }
   }
}
