package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map that AudioCacheService stored under a file name to that file in the app's files
 * dir, and broadcasts SAVED or ERROR with the file name. It is started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The notification of a foreground service that saves a cache file */
    static Notification getSavingNotification(Context adiContext) {
        return new NotificationCompat.Builder(adiContext, "audio_cache")
                .setContentTitle(adiContext.getString(R.string.status_saving))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_save_notification, getSavingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        String result = "ERROR";
        if (cache != null) {
            try (OutputStream stream = openFileOutput(fileName, MODE_PRIVATE)) {
                cache.write(stream);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.example.soundapp.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.example.soundapp.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
