package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache index named by FILENAME from the app's files folder and answers with the
 * AudioCacheLoader broadcast LOADED, carrying it as AUDIO_CACHE, or ERROR; both carry FILENAME.
 * A file that does not exist yet loads as an empty index, so a first run starts with one.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
        AudioCacheMap map = null;
        if (fileName != null && fileName.length() > 0) {
            File file = new File(getFilesDir(), fileName);
            if (!file.exists()) {
                map = new AudioCacheMap();
            } else {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    map = AudioCacheMap.readFrom(in);
                } catch (IOException e) {
                    // An unreadable index answers ERROR; the map stays null.
                }
            }
        }
        Intent answer = new Intent(map != null ? "com.renvedor.surattalak.AudioCacheLoader.broadcast.LOADED"
                : "com.renvedor.surattalak.AudioCacheLoader.broadcast.ERROR");
        if (map != null) answer.putExtra("com.renvedor.surattalak.extra.AUDIO_CACHE", map);
        answer.addCategory("android.intent.category.DEFAULT");
        answer.setPackage(getPackageName());
        answer.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
        sendBroadcast(answer);
    }
}
