package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into item status changes. URIs missing from the current map are
 * ignored, for example items queued in a map replaced by a later load.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if ("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADING".equals(s))  {
            String s1 = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (s1 != null) 
                if (s1.length() > 0)
                    if (service.cache.hasItem(s1)) {
                        String s5 = intent.getStringExtra("com.renvedor.surattalak.extra.TO_PATH");
                        service.cache.setItemStatus(s1, ItemStatus.DOWNLOADING);
                        service.broadcastDownloading(s1, s5);
                    }
        }
        if ("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADED".equals(s))  {
            String s2 = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (s2 != null) 
                if (s2.length() > 0)
                    if (service.cache.hasItem(s2)) {
                        String s6 = intent.getStringExtra("com.renvedor.surattalak.extra.TO_PATH");
                        // The item is marked as cached before its status becomes DOWNLOADED.
                        service.cache.setItemFlag(s2, true);
                        service.cache.setItemStatus(s2, ItemStatus.DOWNLOADED);
                        boolean flag = intent.getBooleanExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(s2, s6, flag);
                    }
        } else
        if ("com.renvedor.surattalak.FileDownloader.broadcast.CANCELLED".equals(s))  {
          String s3 = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
          if (s3 != null) 
              if (s3.length() > 0)
                  if (service.cache.hasItem(s3))
                      service.cache.setItemStatus(s3, ItemStatus.CANCELLED);
        } else if ("com.renvedor.surattalak.FileDownloader.broadcast.ERROR".equals(s))  {
            String s4 = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            if (s4 != null) 
                if (s4.length() > 0)
                    if (service.cache.hasItem(s4)) {
                        service.cache.setItemStatus(s4, ItemStatus.ERROR);
                        String s7 = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
                        // A non-empty message is sent as the FILE extra of the ERROR broadcast;
                        // otherwise FILE is empty.
                        if (s7 != null && s7.length() > 0)
                            service.broadcastErrorFile(s7);
                        else
                            service.broadcastError();
                    }
        }
    }
}
