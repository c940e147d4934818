package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE index to the file named by FILENAME in the app's files folder and answers
 * with the AudioCacheSaver broadcast SAVED or ERROR, carrying FILENAME. The index is written
 * beside the file and renamed over it, so a failed save leaves the previous one whole.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.renvedor.surattalak.extra.AUDIO_CACHE");
        boolean saved = false;
        if (fileName != null && fileName.length() > 0 && map != null) {
            File file = new File(getFilesDir(), fileName);
            File part = new File(getFilesDir(), fileName + ".part");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(part)))) {
                map.writeTo(out);
                saved = true;
            } catch (IOException e) {
                saved = false;
            }
            saved = saved && part.renameTo(file);
            if (!saved) part.delete();
        }
        Intent answer = new Intent(saved ? "com.renvedor.surattalak.AudioCacheSaver.broadcast.SAVED"
                : "com.renvedor.surattalak.AudioCacheSaver.broadcast.ERROR");
        answer.addCategory("android.intent.category.DEFAULT");
        answer.setPackage(getPackageName());
        answer.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
        sendBroadcast(answer);
    }
}
