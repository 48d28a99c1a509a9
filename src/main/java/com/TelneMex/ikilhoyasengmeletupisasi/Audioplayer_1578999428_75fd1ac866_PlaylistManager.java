package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in a background service.
 * Expanding fills the playlist with the tracks listed in the resource arrays passed in the intent.
 */
public class Audioplayer_1578999428_75fd1ac866_PlaylistManager extends IntentService {
    /* package */ static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    /* package */  static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    /* package */  static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";
    /* package */  static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    /* package */  static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /* package */  static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /* package */  static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /* package */  static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /* package */  static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    /* package */  static final String EXTRA_FILENAME =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME";
    /**
     * Private, so intents built outside this class never carry it and loads fall back to the
     * one-day default in onHandleIntent. createLoadIntent sets it to 0 to turn the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /* package */  static final String EXTRA_PLAYLIST_ID =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID";
    /* package */  static final String EXTRA_STATUS =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.STATUS";
    /* package */  static final String EXTRA_FILES_RES_ID =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILES_RES_ID";
    /* package */  static final String EXTRA_TITLES_RES_ID =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TITLES_RES_ID";
    /* package */  static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /* package */  static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /* package */  static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREFERENCES_NAME =
            "com.SampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999428_75fd1ac866.PlaylistManager";
    /**
     * Preference key for the persisted status, which the static checks read without a service
     * instance.
     */
    private static final String STATUS_PREFERENCE_KEY = "STATUS";
    /**
     * Static so the playlist outlives each service instance; LOAD and EXPAND replace it, and
     * EXPAND and SAVE act on it.
     */
    private static Playlist currentPlaylist;
    /**
     * These are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1578999428_75fd1ac866_PlaylistManager() {
        super("Audioplayer_1578999428_75fd1ac866_PlaylistManager");
    }

    /**
     * Creates an intent that loads the given playlist file without an age limit.
     *
     * @param context  The context the service belongs to.
     * @param filename The name of the file to load.
     * @return The intent to start the service.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578999428_75fd1ac866_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the age check in loadPlaylist, so a file of any age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load the playlist from the given file.
     *
     * @param filename        The name of the file to load.
     * @param maxAgeMillisecs If positive, a playlist older than this many milliseconds counts as stale.
     * @return The loaded playlist, or null if it is stale, was cancelled or could not be read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
            return null;
        }
        Playlist p = null;
        try {
            // The start time is taken before reading, so the age is measured from when the load
            // began.
            long startDate = System.currentTimeMillis();
            loader.open(this, filename);
            // On a cancelled read, neither the playlist nor the status is set here; onHandleIntent
            // reports the cancel. A failed read is ERROR_LOADING.
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long lastModifiedDate = loader.timestamp;
                long elapsedMillisecs = startDate - lastModifiedDate;
                // A future timestamp (negative elapsed) is also stale. For example, with the
                // one-day default of 86,400,000 ms, a file written 172,800,000 ms before the start
                // is STALE and null is returned.
                if (maxAgeMillisecs > 0 && (elapsedMillisecs < 0 || elapsedMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    p = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores the playlist and sends the
                    // loaded broadcast.
                    AudioService.onPlaylistLoaded(p);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file gets its own status, so receivers can tell it apart from read errors
            // through EXTRA_STATUS.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return p;
    }

    /**
     * Get the status.
     *
     * @param context The context under which the command is run
     * @return The playlist status.
     */
    /* package */ static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // With no stored value the result stays UNKNOWN.
            if (preferences.contains(STATUS_PREFERENCE_KEY)) {
                String name = preferences.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name());
                ps = PlaylistStatus.valueOf(name);
            }
        }
        return ps;
    }

    /**
     * @return The common intent action prefix for all the actions used by this class.
     */
    public static String getActionPrefix() {
        // The static action and broadcast fields call this during class initialisation, so it must
        // not depend on instance state.
        return "com.SampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999428_75fd1ac866.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist to the given file.
     *
     * @param playlist The playlist to be persisted.
     * @param filename The name of the file to persist the playlist in.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // This rejects the save before SAVING is set. setStatus has to come before broadcastError
        // because the broadcast carries the current status.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set here too, because the expand path calls this method directly.
        setStatus(PlaylistStatus.SAVING);
        // The loader now holds the writer. onDestroy skips cancelling it while the status is
        // SAVING.
        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set the playlist status locally, and also persist it in the shared preferences.
     *
     * @param newStatus The new status to set.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first so that broadcastError on this thread sees the new status.
        // The persisted copy serves the static checks.
        this.status = newStatus;
        persistStatus(STATUS_PREFERENCE_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void persistStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so the stored status is current before the next
                // step runs.
                editor.commit();
            }
        }
    }

    /**
     * The current status name is always included; filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * @return The current playlist in memory.
     */
    /* package */ static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param context The context under which the command is run
     * @return True if the playlist is in the process of expanding, else false.
     */
    /* package */ static boolean isExpanding(ContextWrapper context) {
        // The persisted status is read rather than the field, so callers need no service instance.
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the load service is active.
     *
     * @param context The context under which the command is run
     * @return True if the playlist is in the process of loading or expanding, else false.
     */
    /* package */ static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus loadStatus = loadStatus(context);
        return loadStatus == PlaylistStatus.LOADING || loadStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the service is busy saving or expanding.
     *
     * @param context The context under which the command is run.
     * @return True if the playlist is in the process of saving or expanding, else false.
     */
    /* package */ static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus loadStatus = loadStatus(context);
        return loadStatus == PlaylistStatus.SAVING || loadStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast from this service goes through this manager and stays within the app
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is never cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Cancel any unfinished loading
            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // Cancel any unfinished expansion
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // Default is one day
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist p = loadPlaylist(filename, maxAgeMillisecs);
            // The cancel flags are checked before the result, so a cancelled load reports
            // CANCELLED_LOADING even if a playlist was built.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Loading was cancelled
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (p != null) {
                if (p != null) {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The in-memory playlist changes only after a successful, uncancelled load.
                    currentPlaylist = p;
                    i.putExtra(EXTRA_FILENAME, filename);
                    i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(i);
                }
            } else {
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND
                // or ERROR_LOADING.
                i.putExtra(EXTRA_STATUS, status.name());
                i.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(i);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            // Expansion starts from the playlist in memory. With none, the result is
            // ERROR_EXPANDING with no id.
            Playlist p = currentPlaylist;
            String playlistId = null;
            if (p != null) {
                playlistId = p.id;
                // Absent resource ids read as 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // Saving is requested only for a non-empty filename. A null filename passes this
                // test, and savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // This is checked before any resources are read.
                if (cancelled) {
                    // Cancelled before any expanding was done
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.id);
                    return;
                } else if (p != null) {
                    Resources r = getResources();
                    if (r != null) {
                        // Kept in the field so that onStartCommand and onDestroy can cancel it
                        // while addTracks runs.
                        this.expander = new Playlist.PlaylistExpander(p.id, p.title);
                        if (expander != null) {
                            String[] filenames = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] trackTypes = r.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the id, title and metadata of the one it
                            // replaces.
                            expander.description = p.description;
                            expander.category = p.category;
                            expander.author = p.author;
                            expander.image = p.image;
                            newPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist; the in-memory playlist switches to
                    // it below.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    // The save runs after the expanded broadcast. Its SAVED or ERROR_SAVING status
                    // replaces EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is in memory. With none, the result is ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1578999428_75fd1ac866_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // This runs on the main thread, so the cancel reaches a load or expansion already
                // running on the worker thread.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which also cancels an unfinished loader or
                // expander.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
