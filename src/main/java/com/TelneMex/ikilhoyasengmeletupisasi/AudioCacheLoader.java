package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file of the app's files dir into a map, stores it with AudioCacheService.putCache
 * and broadcasts LOADED, FILE_NOT_FOUND or ERROR with the file name and the MERGE_AND_DELETE extra
 * it was given.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
        String result = "ERROR";
        try (InputStream stream = new FileInputStream(getFileStreamPath(fileName))) {
            AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            cache.read(stream);
            AudioCacheService.putCache(fileName, cache);
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent("com.example.soundapp.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.example.soundapp.extra.FILENAME", fileName);
        broadcast.putExtra("com.example.soundapp.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.example.soundapp.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
