/*
 * Ends the save that AudioCacheService started, matching each SAVED, CANCELLED or ERROR broadcast
 * against service.savingFileName and ignoring results for any other name. All three outcomes relay
 * their own broadcast, clear saving and savingFileName, and then start the load that switchCache
 * deferred in pendingFileName. Because the deferred load runs after a cancelled or failed save as
 * well, a cache switch goes ahead even when the old cache was not written.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	/**
	 * The service whose saving and pending-load state this receiver updates.
	 */
	final AudioCacheService service;
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvedor.surattalak.AudioCacheSaver.broadcast.SAVED".equals(action))  {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (fileName != null) 
                if (fileName.equals(service.savingFileName))   {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // pendingFileName is set by switchCache and emptied after use; a non-empty
                    // value means a switch is waiting for this save to finish.
                    if (service.pendingFileName != null)
                        if (service.pendingFileName.length() > 0)  {
                            // loadCache clears pendingFileName only when it actually starts a
                            // load; if that file is already loading it does nothing, so this reset
                            // keeps the pending name from firing again.
                            service.loadCache(service.pendingFileName);
                            service.pendingFileName = "";
                        }
                }
        } else if ("com.renvedor.surattalak.AudioCacheSaver.broadcast.CANCELLED".equals(action))  {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (fileName != null) 
                if (fileName.equals(service.savingFileName))   {
                    // A cancelled save still hands over to the pending load, the same as a
                    // finished one.
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null)
                        if (service.pendingFileName.length() > 0) {
                            service.loadCache(service.pendingFileName);
                            service.pendingFileName = "";
                        }
                }
        } else if ("com.renvedor.surattalak.AudioCacheSaver.broadcast.ERROR".equals(action))  {
          String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
          if (fileName != null) 
              if (fileName.equals(service.savingFileName))   {
                  // A failed save also proceeds to the pending load, so the new cache replaces the
                  // unsaved one.
                  service.broadcastError();
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.pendingFileName != null)
                      if (service.pendingFileName.length() > 0) {
                          service.loadCache(service.pendingFileName);
                          service.pendingFileName = "";
                      }
              }
        }
    }
}
