/*
 * IntentService whose worker thread runs onHandleIntent for one request at a time. The worker
 * checks for a cancel, then the target file, the HTTP status and the content type, and then
 * streams the body to the file. onStartCommand runs on the main thread and records cancels at once
 * in cancelTimes, which the worker polls before each read. Each broadcast carries all of the
 * request's extras, so a receiver can match it by FROM_URI and TIMESTAMP.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time. It broadcasts DOWNLOADING,
 * PROGRESS, then DOWNLOADED, CANCELLED or ERROR, each with the extras of the request. The CANCEL
 * action stops the download of its URL, queued or running.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA = "com.example.soundapp.extra.";

    /**
     * The TIMESTAMP of the latest cancel of each URL. A request stamped at or before it is
     * cancelled. Written on the main thread, read on the worker thread.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A cancel without TIMESTAMP is stamped with the current time, so it stops every request of
     * that URL stamped up to now.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel must reach the running download, so it is taken here instead of being queued
        // behind it.
        if ((intent != null) && "com.example.soundapp.FileDownloader.action.CANCEL".equals(intent.getAction()))
            cancelTimes.put(intent.getStringExtra(EXTRA + "FROM_URI"),
                    intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
        // Cancel intents are still queued; onHandleIntent drops them because they carry an action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A request without TIMESTAMP reads as 0, so any recorded cancel of its URL stops it. Example:
     * a cancel at 1000 stops requests stamped 900 or 1000 but not one stamped 1001.
     */
    private boolean isCancelled(Intent adiRequest) {
        Long cancelTime = cancelTimes.get(adiRequest.getStringExtra(EXTRA + "FROM_URI"));
        return (cancelTime != null) && (cancelTime >= adiRequest.getLongExtra(EXTRA + "TIMESTAMP", 0));
    }

    private void broadcast(String adiName, Intent adiRequest) {
        broadcast(new Intent(), adiName, adiRequest);
    }

    private void broadcast(Intent adiBroadcast, String adiName, Intent adiRequest) {
        adiBroadcast.setAction("com.example.soundapp.FileDownloader.broadcast." + adiName);
        adiBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        adiBroadcast.putExtras(adiRequest);
        LocalBroadcastManager.getInstance(this).sendBroadcast(adiBroadcast);
    }

    private void broadcastError(Intent adiRequest, String adiMessage) {
        broadcast(new Intent().putExtra(EXTRA + "ERROR_MESSAGE", adiMessage), "ERROR", adiRequest);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only download requests come without an action.
        if ((intent == null) || (intent.getAction() != null))
            return;
        if (isCancelled(intent)) {
            broadcast("CANCELLED", intent);
            return;
        }
        broadcast("DOWNLOADING", intent);
        String path = intent.getStringExtra(EXTRA + "TO_PATH");
        File target = new File(path);
        // DOWNLOADING has already been sent, so receivers see DOWNLOADING followed by ERROR here.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcastError(intent, getString(R.string.file_exists, path));
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA + "FROM_URI")).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 200 and 206 give 2 and pass, while 304
            // gives 3 and fails.
            if ((code / 100) != 2) {
                broadcastError(intent, getString(R.string.http_error, code, connection.getResponseMessage()));
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any parameters is compared, lower-cased, so "Audio/MPEG;
            // charset=x" is checked as "audio/mpeg".
            if ((type != null) && (unacceptableTypes != null)
                    && unacceptableTypes.contains(type.split(";")[0].trim().toLowerCase())) {
                broadcastError(intent, getString(R.string.unacceptable_type, type));
                return;
            }
            // This is -1 when the length is unknown, and that value is sent as TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            boolean cancelled;
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastProgressTime = 0;
                int count;
                // The cancel check runs before each read, so at most one more buffer is copied
                // after a cancel. cancelled stays false when the loop ends at end of stream.
                while (!(cancelled = isCancelled(intent)) && ((count = input.read(buffer)) != -1)) {
                    output.write(buffer, 0, count);
                    done += count;
                    // lastProgressTime starts at 0, so the first buffer always sends PROGRESS, and
                    // later buffers send it at most once every 250 ms.
                    if (System.currentTimeMillis() - lastProgressTime >= 250) {
                        lastProgressTime = System.currentTimeMillis();
                        broadcast(new Intent().putExtra(EXTRA + "PROGRESS_BYTES", done).putExtra(EXTRA + "TOTAL_BYTES", total),
                                "PROGRESS", intent);
                    }
                }
            }
            if (cancelled) {
                target.delete();
                broadcast("CANCELLED", intent);
            } else
                broadcast("DOWNLOADED", intent);
        } catch (IOException e) {
            // An I/O failure anywhere after the connection is opened deletes the target.
            target.delete();
            broadcastError(intent, e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
