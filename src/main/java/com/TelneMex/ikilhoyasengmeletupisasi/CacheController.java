package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.PendingIntent;

/** The audio cache as a bound client uses it */
public interface CacheController {
    /** Told of every status change of a cached URL */
    interface CacheListener {
        void onStatusChanged(String url, CacheItem.Status status);
    }

    boolean download(String url, boolean forceDownload, boolean autoPlay, PendingIntent autoPlayIntent);

    void changeFile(String fileName);

    boolean hasItem(String url);

    String getItemPath(String url);
}
