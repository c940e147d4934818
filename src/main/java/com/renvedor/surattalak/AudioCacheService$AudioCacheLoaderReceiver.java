package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only results for the name in loadingFileName count, so late results from an older load request
 * are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.LOADED".equals(s))  {
            String s1 = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (s1 != null) {
                if (s1.equals(service.loadingFileName))   {
                    service.loadedFileName = s1;
                    // The loaded map replaces the service's cache; events from it are delivered
                    // through the LoadedCacheListener attached next.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.renvedor.surattalak.extra.AUDIO_CACHE");
                    if (s1.equals(service.pendingFileName) ) service.pendingFileName = "";
                    service.cache.setListener(new LoadedCacheListener(this));
                    service.broadcastLoaded(s1);
                    // The loading state is cleared only after LOADED has been broadcast.
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        } else if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.CANCELLED".equals(s))  {
            String s2 = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (s2 != null) 
                if (s2.equals(service.loadingFileName))   {
                    service.broadcastCancelled(s2);
                    service.loading = false;
                    service.loadingFileName = "";
                }
        } else if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.ERROR".equals(s))  {
           String s3 = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
           if (s3 != null) 
               if (s3.equals(service.loadingFileName))   {
                   service.broadcastError();
                   service.loading = false;
                   service.loadingFileName = "";
            }
        }
    }
}
