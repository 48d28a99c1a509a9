/*
 * Shows its playlist as a one-column list. A tap fetches the track's URL through the bound cache
 * and starts AudioService on the returned path. A long press reads the tags of the cached file on
 * a worker thread and shows them in dialog 2, with dialog 3 open meanwhile. The playlist arrives
 * by the playlist manager's broadcasts, and it is expanded from the sample arrays when reported
 * not loaded.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The player screen. It lists its playlist, fetches a tapped track through the audio cache and
 * plays it with AudioService, and shows the tags of a long-pressed track in dialog 2 (dialog 3
 * shows while they are read). The other screens extend it with listeners of their own.
 */
public class Audioplayer_1578999525_822b4c08e3 extends Activity {
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_READING = 3;

    /**
     * Toast text for a fetch that gave no path; the subclasses copy their stored status message
     * into it in handleFetchResult.
     */
    String fetchErrorMessage;
    /**
     * These start empty and are filled by the info listener or the no-info task; displayTrackInfo
     * joins all but the title into infoText.
     */
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoYear = "";
    String infoComment = "";
    String infoLocation = "";
    /**
     * Must be true when dialog 2 is first built; otherwise onCreateDialog falls back to Activity's
     * own.
     */
    boolean infoShown;
    /** The lines of dialog 2, made by displayTrackInfo */
    String infoText = "";
    private CacheController cache;
    /**
     * Empty until a loaded or expanded playlist arrives, so the list starts with no rows.
     */
    private List<AudioItem> tracks = Collections.emptyList();
    private RecyclerView list;
    /**
     * Brings results of the tag-reading thread back to the main thread, where dialogs may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();
    private final CacheConnection cacheConnection = new CacheConnection();

    /** Each screen has its own playlist and cache files, named after it. */
    private String fileName(String extension) {
        // Uses the runtime class's simple name, so for AudioplayerActivity the files are
        // AudioplayerActivity.playlist and AudioplayerActivity.cache.
        return getClass().getSimpleName() + extension;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(new TrackAdapter());
        setContentView(list);
        // The receiver is registered before the load service starts, since a local broadcast
        // reaches only the receivers registered when it is sent.
        IntentFilter filter = new IntentFilter(Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(this, fileName(".playlist")));
        // BIND_AUTO_CREATE creates the cache service if it is not running; the controller arrives
        // in CacheConnection.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /**
     * The four factories build the base listeners, and both subclasses override all of them.
     */
    Fetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer_1578999525_822b4c08e3_FetchListener(this, item);
    }

    InfoListener createInfoListener(AudioItem item) {
        return new Audioplayer_1578999525_822b4c08e3_InfoListener(this, item);
    }

    /** Shows the info of a track that has no cached file */
    Runnable createNoInfoTask(AudioItem item) {
        return new Audioplayer_1578999525_822b4c08e3_NoInfoTask(this, item);
    }

    /** Tells that the tags could not be read */
    Runnable createInfoErrorTask() {
        return new Audioplayer_1578999525_822b4c08e3_InfoErrorTask(this);
    }

    /** Plays a fetched file, or shows why the fetch failed */
    void handleFetchResult(AudioItem item, FetchResult result) {
        // A non-null path goes to AudioService in a PLAY intent; a null path means the fetch
        // failed.
        if (result.path != null)
            startService(new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
                    .putExtra(AudioService.EXTRA_PATH, result.path));
        else
            Toast.makeText(this, fetchErrorMessage, Toast.LENGTH_LONG).show();
    }

    void changeUiState() {
        list.getAdapter().notifyDataSetChanged();
    }

    void displayTrackInfo() {
        // The format string takes artist, album, year, comment and location, in that order.
        infoText = getString(R.string.track_info, infoArtist, infoAlbum, infoYear, infoComment, infoLocation);
    }

    /** Drops the dialog 2 built for an earlier track, so that it is built anew */
    void buildResetListDialog() {
        // Activity keeps a dialog once it is built, so without this step dialog 2 would show an
        // earlier track's text.
        removeDialog(DIALOG_TRACK_INFO);
    }

    private void fetch(AudioItem item) {
        // Each tap makes a new Fetcher. Its listener comes from the overridable factory, so each
        // screen gets its own.
        new Fetcher(this, cache).fetch(item.location, createFetchListener(item));
    }

    /** Reads the tags of the track's cached file off the main thread */
    private void showTrackInfo(AudioItem item) {
        // Dialog 3 opens first; in the subclasses, whichever task or listener runs next removes it
        // again.
        showDialog(DIALOG_READING);
        if (!cache.hasItem(item.location)) {
            // Posted rather than run, so this path also ends on a later turn of the main loop.
            handler.post(createNoInfoTask(item));
            return;
        }
        // Taken on the main thread before the worker starts, so the worker calls neither the cache
        // nor the factories.
        final String path = cache.getItemPath(item.location);
        final InfoListener listener = createInfoListener(item);
        final Runnable errorTask = createInfoErrorTask();
        new Thread(() -> {
            try {
                TrackInfo info = TrackInfo.read(path);
                // The listener runs on the main thread; the subclass listeners treat null info as
                // no tags.
                handler.post(() -> listener.onTrackInfo(info));
            } catch (IOException e) {
                handler.post(errorTask);
            }
        }).start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_READING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            return dialog;
        }
        // Built once infoShown is set; the subclasses copy their own flag into it just before
        // calling this.
        if ((id == DIALOG_TRACK_INFO) && infoShown)
            return new AlertDialog.Builder(this)
                    .setTitle(infoTitle)
                    .setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        return super.onCreateDialog(id);
    }

    /** Shows the playlist once loaded or expanded; a playlist not loaded is made from the samples */
    private class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no playlist loaded, one built with the screen's name twice becomes current. It
            // is expanded from the sample arrays and saved to the .playlist file.
            if (Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                String name = fileName("");
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(new Playlist(name, name));
                startService(new Intent(Audioplayer_1578999525_822b4c08e3_PlaylistManager.ACTION_EXPAND, null,
                        context, Audioplayer_1578999525_822b4c08e3_PlaylistManager.class)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILES_RES_ID, R.array.sample_files)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.sample_titles)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.sample_descriptions)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.sample_track_types)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILENAME, fileName(".playlist"))
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
            } else {
                // Loaded and expanded both read the manager's current playlist rather than the
                // intent.
                tracks = Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist().tracks;
                changeUiState();
            }
        }
    }

    private class CacheConnection implements ServiceConnection {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The generic type is erased at runtime, hence the unchecked cast. The cache then
            // switches to this screen's .cache file.
            cache = ((ServiceBinder<CacheController>) binder).getService();
            cache.changeFile(fileName(".cache"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    }

    private class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder((TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            // The item is kept on the holder, so the listeners set once in its constructor act on
            // whichever row it now shows.
            holder.item = tracks.get(position);
            ((TextView) holder.itemView).setText(holder.item.title);
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    /** A row: a tap fetches and plays the track, a long press shows its tags */
    private class TrackHolder extends RecyclerView.ViewHolder {
        private AudioItem item;

        TrackHolder(TextView view) {
            super(view);
            view.setOnClickListener(v -> fetch(item));
            // Returning true consumes the long press, so no click follows it.
            view.setOnLongClickListener(v -> {
                showTrackInfo(item);
                return true;
            });
        }
    }
}
