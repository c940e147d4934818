/*
 * Turns the file downloader's progress broadcasts into item state in the service's cache and
 * relays them as AudioCache broadcasts. Every branch ignores a null or empty FROM_URI and any URI
 * the current cache has no item for. DOWNLOADING and DOWNLOADED set the item status and
 * rebroadcast with the target path; CANCELLED only sets the status; ERROR sets the status and
 * sends an error broadcast carrying the downloader's message when one is present.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The service whose cache this receiver updates and whose broadcast methods it calls.
	 */
	final AudioCacheService service;
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check stands apart from the else-if chain below, but an intent carries one action,
        // so at most one branch does any work.
        if ("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADING".equals(action))  {
            String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (uri != null) 
                if (uri.length() > 0)
                    if (service.cache.hasItem(uri)) {
                        String path = intent.getStringExtra("com.renvedor.surattalak.extra.TO_PATH");
                        service.cache.setItemStatus(uri, ItemStatus.DOWNLOADING);
                        service.broadcastDownloading(uri, path);
                    }
        }
        if ("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADED".equals(action))  {
            String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (uri != null) 
                if (uri.length() > 0)
                    if (service.cache.hasItem(uri)) {
                        String path = intent.getStringExtra("com.renvedor.surattalak.extra.TO_PATH");
                        // The cached flag is set before the status, so a caller that checks
                        // isCached on the DOWNLOADED status sees the item as cached.
                        service.cache.setItemFlag(uri, true);
                        service.cache.setItemStatus(uri, ItemStatus.DOWNLOADED);
                        // AUTOPLAY is the value startDownload put in the downloader intent, passed
                        // back through so the final broadcast can start playback; missing means
                        // false.
                        boolean autoplay = intent.getBooleanExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(uri, path, autoplay);
                    }
        } else
        if ("com.renvedor.surattalak.FileDownloader.broadcast.CANCELLED".equals(action))  {
          String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
          if (uri != null) 
              if (uri.length() > 0)
                  if (service.cache.hasItem(uri))
                      service.cache.setItemStatus(uri, ItemStatus.CANCELLED);
        } else if ("com.renvedor.surattalak.FileDownloader.broadcast.ERROR".equals(action))  {
            String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (uri != null) 
                if (uri.length() > 0)
                    if (service.cache.hasItem(uri)) {
                        service.cache.setItemStatus(uri, ItemStatus.ERROR);
                        String message = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
                        // A non-empty message goes out in the FILE extra through
                        // broadcastErrorFile; otherwise broadcastError sends FILE as an empty
                        // string.
                        if (message != null && message.length() > 0)
                            service.broadcastErrorFile(message);
                        else
                            service.broadcastError();
                    }
        }
    }
}
