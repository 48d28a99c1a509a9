/*
 * Holds a bounded, insertion-ordered map from URL to CacheItem. Evicting an item deletes its file
 * and reports the deletion to the DeleteCallback. Each access takes the map's lock, while listener
 * calls and the copy step of a merge run outside it. write and read share one binary layout, and
 * read appends to the items already held.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps each URL to its CacheItem and holds at most the size it is built with: past that, the
 * eldest item is dropped and its file deleted. The files lie in one directory of the external
 * storage. The map writes itself to and reads itself from a stream.
 */
public class AudioCacheMap {
    /**
     * Told after an evicted item's file was deleted; adiSuccess is the result of File.delete.
     */
    public interface DeleteCallback {
        void onDeleted(String adiURL, String adiPath, boolean adiSuccess);
    }

    /**
     * Built with size 0, so any item put into it is evicted again by that same put.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Both fields are volatile and are read once into a local before use, so a change to null
     * between the check and the call cannot hit.
     */
    volatile CacheController.CacheListener listener;
    volatile DeleteCallback deleteCallback;
    private final Map<String, CacheItem> items;

    AudioCacheMap(final int adiMaxSize, DeleteCallback adiDeleteCallback) {
        deleteCallback = adiDeleteCallback;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> adiEldest) {
                // Runs after each insertion and removes at most one entry, the first URL added.
                // With size 2 and URLs a, b, c added in turn, the third put makes size 3, so a is
                // removed and its file deleted.
                if (size() <= adiMaxSize)
                    return false;
                deleteFile(adiEldest.getKey(), adiEldest.getValue().path);
                return true;
            }
        };
    }

    private void deleteFile(String adiURL, String adiPath) {
        File file = new File(adiPath);
        // An empty path or a missing file is skipped without a callback. The callback runs inside
        // the put that evicted, still holding this map's lock.
        if ((adiPath.length() > 0) && file.exists()) {
            boolean success = file.delete();
            DeleteCallback callback = deleteCallback;
            if (callback != null)
                callback.onDeleted(adiURL, adiPath, success);
        }
    }

    /** The other map's items are added, replacing items of the same URL. */
    final void mergeFrom(AudioCacheMap adiOther) {
        // The other map is copied under its lock and merged under this one, so the two locks are
        // never held together. The CacheItem objects end up shared, and each put may evict.
        Map<String, CacheItem> otherItems;
        synchronized (adiOther) {
            otherItems = new LinkedHashMap<>(adiOther.items);
        }
        synchronized (this) {
            items.putAll(otherItems);
        }
    }

    final synchronized boolean contains(String adiURL) {
        return items.containsKey(adiURL);
    }

    /** The item of the URL, added when unknown; called holding the lock */
    private CacheItem addItem(String adiURL) {
        CacheItem item = items.get(adiURL);
        if (item == null) {
            item = new CacheItem();
            items.put(adiURL, item);
        }
        return item;
    }

    private void tellStatus(String adiURL, CacheItem.Status adiStatus) {
        CacheController.CacheListener statusListener = listener;
        if (statusListener != null)
            statusListener.onStatusChanged(adiURL, adiStatus);
    }

    final void setStatus(String adiURL, CacheItem.Status adiStatus) {
        synchronized (this) {
            addItem(adiURL).status = adiStatus;
        }
        tellStatus(adiURL, adiStatus);
    }

    final void setProgressStatus(String adiURL, int adiProgress, CacheItem.Status adiStatus) {
        synchronized (this) {
            CacheItem item = addItem(adiURL);
            item.progress = adiProgress;
            item.status = adiStatus;
        }
        tellStatus(adiURL, adiStatus);
    }

    /**
     * An unknown URL is ignored here, unlike setStatus, which adds it.
     */
    final synchronized void setProgress(String adiURL, int adiProgress) {
        CacheItem item = items.get(adiURL);
        if (item != null)
            item.progress = adiProgress;
    }

    final synchronized void setFlag(String adiURL, boolean adiFlag) {
        CacheItem item = items.get(adiURL);
        if (item != null)
            item.flag = adiFlag;
    }

    final synchronized boolean hasFile(String adiURL) {
        CacheItem item = items.get(adiURL);
        return (item != null) && item.flag;
    }

    final synchronized CacheItem getItem(String adiURL) {
        CacheItem item = items.get(adiURL);
        // The live item is returned, not a copy; an unknown URL gets CacheItem.empty() instead of
        // null.
        return (item != null) ? item : CacheItem.empty();
    }

    final CacheItem.Status getStatus(String adiURL) {
        return getItem(adiURL).status;
    }

    final String getPath(String adiURL) {
        return getItem(adiURL).path;
    }

    final String getName(String adiURL) {
        return getItem(adiURL).name;
    }

    final synchronized void setPath(String adiURL, String adiPath) {
        CacheItem item = items.get(adiURL);
        if (item != null) {
            item.path = adiPath;
            // The name is the last part of the path, e.g. dir/1_song.mp3 gives 1_song.mp3.
            item.name = new File(adiPath).getName();
        }
    }

    final String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "AudioCache").getAbsolutePath();
    }

    /** A path in the cache directory, named after the URL, that no file has yet */
    final String getTempPath(String adiURL) {
        String name = Uri.parse(adiURL).getLastPathSegment();
        if ((name == null) || (name.length() == 0))
            name = "audio";
        File file = new File(getDirectory(), name);
        // For a URL ending in song.mp3 it tries song.mp3, then 1_song.mp3, 2_song.mp3 and so on
        // until one does not exist; no file is created.
        for (int i = 1; file.exists(); i++)
            file = new File(getDirectory(), i + "_" + name);
        return file.getAbsolutePath();
    }

    final synchronized void write(OutputStream adiStream) throws IOException {
        DataOutputStream output = new DataOutputStream(adiStream);
        // Layout: the item count, then for each item its URL, path, name, status name, progress
        // and flag. writeUTF needs non-null strings, and the stream is flushed but left open.
        output.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            output.writeUTF(entry.getKey());
            output.writeUTF(item.path);
            output.writeUTF(item.name);
            output.writeUTF(item.status.name());
            output.writeInt(item.progress);
            output.writeBoolean(item.flag);
        }
        output.flush();
    }

    final synchronized void read(InputStream adiStream) throws IOException {
        DataInputStream input = new DataInputStream(adiStream);
        // Fields are read in write's order. Reading more items than the size allows evicts the
        // first ones read, and an unknown status name throws IllegalArgumentException.
        for (int count = input.readInt(); count > 0; count--) {
            String url = input.readUTF();
            CacheItem item = new CacheItem();
            item.path = input.readUTF();
            item.name = input.readUTF();
            item.status = CacheItem.Status.valueOf(input.readUTF());
            item.progress = input.readInt();
            item.flag = input.readBoolean();
            items.put(url, item);
        }
    }
}
