/*
 * Applies the cache loader's result broadcasts to the AudioCacheService that registered this
 * receiver, writing straight into its package-private fields. A LOADED, CANCELLED or ERROR result
 * is acted on only when its file name equals service.loadingFileName, so results for any other
 * file are ignored. Each handled outcome relays a matching AudioCache broadcast and then clears
 * loading and loadingFileName, which lets the next loadCache call start a load of the same name
 * again.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	/**
	 * The service instance whose state this receiver reads and changes; it is the one that created
	 * and registered the receiver in onCreate.
	 */
	final AudioCacheService service;
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.LOADED".equals(action))  {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (fileName != null) {
                if (fileName.equals(service.loadingFileName))   {
                    service.loadedFileName = fileName;
                    // The parcelled map replaces the service's cache object outright, so the
                    // listener must be attached to this new object below.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.renvedor.surattalak.extra.AUDIO_CACHE");
                    // A loaded file that was also the deferred switch target is cleared from
                    // pendingFileName, so the saver receiver will not start loading it a second
                    // time.
                    if (fileName.equals(service.pendingFileName) ) service.pendingFileName = "";
                    service.cache.setListener(new LoadedCacheListener(this));
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        } else if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.CANCELLED".equals(action))  {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            if (fileName != null) 
                if (fileName.equals(service.loadingFileName))   {
                    // Cancel and error leave cache and loadedFileName untouched, so the previously
                    // loaded cache stays in use.
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
        } else if ("com.renvedor.surattalak.AudioCacheLoader.broadcast.ERROR".equals(action))  {
           String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
           if (fileName != null) 
               if (fileName.equals(service.loadingFileName))   {
                   // broadcastError sends an empty FILE extra, so listeners are not told which
                   // file failed.
                   service.broadcastError();
                   service.loading = false;
                   service.loadingFileName = "";
            }
        }
    }
}
