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
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread. Each
 * step's status goes to shared preferences so readStatus can report it without a service instance,
 * and each result is sent as a local broadcast.
 */
public class Audioplayer_1578999758_0478025b27_PlaylistManager extends IntentService {
    private static final String EXTRA_FILENAME              = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID           = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID          = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS     = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_PREF                 = "STATUS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. A LOAD intent without the max-age extra uses
     * this.
     */
    private static final long   DEFAULT_MAX_AGE_MILLISECS   = 1000 * 60 * 60 * 24;

    /** Caches the playlist. */
    private static Playlist sharedPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand. LOAD and EXPAND check it after their work is
     * done.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1578999758_0478025b27_PlaylistManager() {
        super("Audioplayer_1578999758_0478025b27_PlaylistManager");
    }

    /**
     * Creates an intent to be used in an IntentService to load a playlist from file.
     * @param context a context to reference the current application package
     * @param filename the full name of the playlist file
     * @return the intent to be passed to IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.LOAD", null, context, Audioplayer_1578999758_0478025b27_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the staleness check, since loadPlaylist compares ages only when maxage >
        // 0. A playlist loaded through this intent is accepted at any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L    );
        return intent;
    }

    /**
     * Loads a playlist from specified file.
     * @return the playlist if successful; otherwise, `null`
     */
    private Playlist loadPlaylist(String filename, long maxage) {
        // Kept in a field so onStartCommand and onDestroy can mark the read cancelled while it is
        // in progress.
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
            return null;
        }
        try {
            // The time is taken before the read, so time spent reading does not count toward the
            // file's age.
            long timestamp = System.currentTimeMillis();
            loader.open(this, filename);
            // A cancelled read returns without setting a status, so the caller reports the
            // cancel. A failed one is ERROR_LOADING.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) {
                return null;
            }
            // With maxage 86,400,000 and a file written 25 hours ago, age is 90,000,000 and the
            // playlist is reported STALE.
            long age = timestamp - loader.timestamp;

            // An age less than zero indicates a discrepancy between the system clocks.
            // If the age is older than maxage, the file is old.
            if (maxage > 0L && (age < 0L || age > maxage)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // FRESH is set and AudioService is notified before the caller broadcasts the load.
            Playlist newPlaylist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(newPlaylist);
            return newPlaylist;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND    );
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Retrieve the status of the manager.
     * This function determines to some extent whether the manager is working by checking the status
     * stored in the shared preferences.
     * @return PlaylistStatus of the manager
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper) {
        // This file name must match the one used in writeStatus.
        String prefs = "com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager";
        PlaylistStatus out = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextwrapper.getSharedPreferences(prefs, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_PREF))
            out = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        return out;
    }

    /**
     * Every action and broadcast string of this service begins with this prefix.
     */
    public static String getActionPrefix() {
        return "com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.";
    }

    /**
     * Set a shared playlist.
     * @param playlist a sharable playlist
     */
    static void setSharedPlaylist(Playlist playlist) {
        // Static, so it outlives any one service instance. EXPAND and SAVE work on whatever
        // playlist is held here.
        sharedPlaylist   = playlist;
    }

    /**
     * Save a given playlist in a specified file.
     * It automatically sets the manager status and broadcasts the result.
     * @param playlist the playlist to be saved
     * @param filename name of the destination file name in internal storage
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename is rejected before any file is touched. The error broadcast
        // leaves out a null filename.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        // While the status is SAVING, onDestroy lets the write run to the end.
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) return;
        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * The status is held in memory for this instance's broadcasts and in preferences for the
     * static readers.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(STATUS_PREF, newStatus);
    }

    /**
     * Broadcasts the playlist is saved.
     * @param filename name of the destination file in internal storage
     */
    private void sendSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Writes the status of the manager into preference file.
     * @param key the preference key
     * @param value the value to be saved
     * @see #readStatus(ContextWrapper)
     */
    private void writeStatus(String key, PlaylistStatus value) {
        String prefs = "com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager";
        SharedPreferences sharedPrefs = getSharedPreferences(prefs, MODE_PRIVATE);
        if (sharedPrefs == null) return;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor != null) {
            editor.putString(key, value.name());
            // commit() writes synchronously, so the status is stored before the next step begins.
            // Blocking is acceptable here because callers run on the worker thread.
            editor.commit();
        }
    }

    /**
     * Broadcasts an error message together with the current status.
     * @param filename name of the file concerned, or null
     * @param playlistId id of the playlist concerned, or null
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the cause of the error from the status at the time it is sent.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper) {
        return (readStatus(contextwrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper) {
        PlaylistStatus status = readStatus(contextwrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper) {
        PlaylistStatus status = readStatus(contextwrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled. Every broadcast in this class goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // File work that began while the status is SAVING is left alone. Any other read or write
        // in progress is marked cancelled.
        if (status != PlaylistStatus.SAVING                                   // Don't cancel saving
                && loader != null && (loader.isRunning() || loader.isPending())) {    // Cancel file work in progress
            loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles Load, Cancel, Expand, and Save intents...
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();

        if ("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.LOAD".equals(action)) {
            // Set first, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME        );
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist newPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
            // A cancel overrides the load result. A playlist read before the cancel is neither
            // shared nor announced.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            if (newPlaylist != null) {
                // Broadcast the playlist is loaded
                if (newPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before the broadcast, so receivers calling
                    // getSharedPlaylist get the new one.
                    sharedPlaylist = newPlaylist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id                    );
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                return;
            }

            // Broadcast the playlist was not loaded
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status here is the one loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcastIntent);

        }
        else
        if ("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on this snapshot even if sharedPlaylist changes during the work.
            final Playlist oldPlaylist = sharedPlaylist;
            final String playlistId;
            final int filesResId;
            final int titlesResId;
            final int descriptionsResId;
            final int trackTypesResId;
            final String filename;
            final boolean saveAfterExpanding;
            Playlist newPlaylist = null;

            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            playlistId          = oldPlaylist.id;
            // A missing resource id defaults to 0, and getStringArray(0) throws
            // Resources.NotFoundException. All four array ids must therefore be supplied.
            filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID,          0);
            titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID,         0);
            descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,   0);
            trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,    0);
            filename            = intent.getStringExtra(EXTRA_FILENAME            );
            // Only an empty string blocks saving here. A missing filename still passes, and
            // savePlaylist then reports ERROR_SAVING.
            saveAfterExpanding  = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, oldPlaylist.id);
                return;
           } else {
                // Expand the playlist if there is one
                if (oldPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if (expander != null) {
                            String[] files          = resources.getStringArray(filesResId       );
                            String[] titles         = resources.getStringArray(titlesResId      );
                            String[] descriptions   = resources.getStringArray(descriptionsResId);
                            String[] trackTypes     = resources.getStringArray(trackTypesResId  );
                            expander.author         = oldPlaylist.author;
                            expander.description    = oldPlaylist.description;
                            expander.image          = oldPlaylist.image;
                            expander.category       = oldPlaylist.category;
                            newPlaylist         = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // This is checked after build, so a cancel during expansion discards the new playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }

            // Broadcast the playlist is expanded
            if (newPlaylist != null){
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist. sharedPlaylist is swapped just
                // below.
                AudioService.onPlaylistExpanded(newPlaylist);
                if (newPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sharedPlaylist = newPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // save
                if (saveAfterExpanding){
                    // The save status replaces EXPANDED.
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        }
        else
        if ("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again or ERROR_SAVING, depending on its arguments.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else
        if ("com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while an earlier request is still being handled. The intent is then passed on and
        // handled as a no-op.
        if (intent != null && "com.ExampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999758_0478025b27.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader   != null) loader  .state = Playlist.PlaylistFile.FileState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
