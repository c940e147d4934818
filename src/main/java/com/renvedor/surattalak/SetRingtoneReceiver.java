/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio61800 screen,
 * which registers it in onStart; both branches are empty, so neither result changes the screen.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio61800 audio;

   public SetRingtoneReceiver( Audio61800 audio )
   {
      super();
      this.audio = audio;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      if ( "com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals( action ) )
      {
      }
      else if ( "com.renvedor.surattalak.SetRingtoneService.ERROR".equals( action ) )
      {
      }
   }
}
