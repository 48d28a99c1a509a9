package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SET_DOWNLOADED marks a key downloaded at a path in the map of another cache file (the one
 * AudioCacheService stores, else the one in the file), saves that file and broadcasts SAVED or
 * ERROR with the extras it was handed. It is started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_save_notification, AudioCacheSaver.getSavingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.example.soundapp.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;
        String fileName = intent.getStringExtra("com.example.soundapp.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.example.soundapp.extra.KEY");
        String result = "ERROR";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                File file = getFileStreamPath(fileName);
                if (file.exists()) {
                    try (InputStream stream = new FileInputStream(file)) {
                        cache.read(stream);
                    }
                }
            }
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            cache.setPath(key, intent.getStringExtra("com.example.soundapp.extra.PATH"));
            cache.setFlag(key, true);
            try (OutputStream stream = openFileOutput(fileName, MODE_PRIVATE)) {
                cache.write(stream);
            }
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent("com.example.soundapp.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
