package com.TelneMex.ikilhoyasengmeletupisasi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/** Has the bound audio cache download a URL and answers from the cache's broadcasts */
public class Fetcher {
    public interface FetchListener {
        /** The result's path is null when the fetch failed. */
        void onFetched(FetchResult result);

        /** Code -1: the cache reported an error; -3: the download could not start. */
        void onStatus(String message, int code);
    }

    private final Context context;
    private final CacheController cache;

    Fetcher(Context context, CacheController cache) {
        this.context = context;
        this.cache = cache;
    }

    void fetch(final String url, final FetchListener listener) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String path = null;
                if ("com.example.soundapp.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
                    // An error without a message is one of the cache's own files, not a download's.
                    String message = intent.getStringExtra("com.example.soundapp.extra.ERROR_MESSAGE");
                    if (message == null)
                        return;
                    listener.onStatus(message, -1);
                } else if (url.equals(intent.getStringExtra("com.example.soundapp.extra.FROM_URI")))
                    path = intent.getStringExtra("com.example.soundapp.extra.TO_PATH");
                else
                    return;
                broadcastManager.unregisterReceiver(this);
                listener.onFetched(new FetchResult(url, path));
            }
        };
        IntentFilter filter = new IntentFilter("com.example.soundapp.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.example.soundapp.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.example.soundapp.AudioCache.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(receiver, filter);
        if (!cache.download(url, false, false, null)) {
            broadcastManager.unregisterReceiver(receiver);
            listener.onStatus(context.getString(R.string.no_network), -3);
            listener.onFetched(new FetchResult(url, null));
        }
    }
}
