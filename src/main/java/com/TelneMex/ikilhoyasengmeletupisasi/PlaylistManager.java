package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Loads, expands and saves playlists in the background, keeps the AudioService informed
 * about loaded and expanded playlists and broadcasts the results */
public class PlaylistManager extends IntentService {
	
	/** Intent actions handled by this service */
	private static final String ACTION_PREFIX = "com.TelneMex.ikilhoyasengmeletupisasi.Audioplayer_1578999701_02120acec9.PlaylistManager.";
	/**
	 * Extra keys use their own prefix. Several constants below share one string, so the two names
	 * of each pair are interchangeable keys.
	 */
	private static final String EXTRA_PREFIX = "com.TelneMex.ikilhoyasengmeletupisasi.PlaylistManager.extra.";
	
	public static String getActionPrefix() { return ACTION_PREFIX; }
	
	public static final String ACTION_LOAD = ACTION_PREFIX +"action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX +"action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX +"action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX +"action.CANCEL";
	
	/** Broadcast actions and extra info keys. */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX +"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX +"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +"broadcast.PLAYLIST_EXPANDED";
	/**
	 * Same string as BROADCAST_EXTRA_PLAYLIST_ID and BROADCAST_ERROR_PLAYLIST_ID, so receivers can
	 * read the id with the public key.
	 */
	private static final String BROADCAST_PLAYLIST_ID = EXTRA_PREFIX +"PLAYLIST_ID";
	public static final String BROADCAST_ERROR = ACTION_PREFIX +"broadcast.ERROR";
	private static final String BROADCAST_ERROR_STATUS = EXTRA_PREFIX +"STATUS";
	/**
	 * Same string as BROADCAST_EXTRA_FILENAME and EXTRA_FILENAME, so the filename travels under
	 * one key in requests and in every broadcast.
	 */
	private static final String BROADCAST_ERROR_FILENAME = EXTRA_PREFIX +"FILENAME";
	private static final String BROADCAST_ERROR_PLAYLIST_ID = EXTRA_PREFIX +"PLAYLIST_ID";
	public static final String BROADCAST_EXTRA_FILENAME = EXTRA_PREFIX +"FILENAME";
	public static final String BROADCAST_EXTRA_PLAYLIST_ID = EXTRA_PREFIX +"PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX +"FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX +"TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +"DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +"TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX +"FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +"SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +"MAX_AGE_MILLISECS";
	
	// Shared preferences
	// Key
	private static final String STATUS = "STATUS";
	// Preferences file
	private static final String PREFERENCES = "com.TelneMex.ikilhoyasengmeletupisasi.Audioplayer_1578999701_02120acec9.PlaylistManager";
		
	
	/**
	 * Volatile because onStartCommand cancels these tasks on the main thread while onHandleIntent
	 * uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile fileTask;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives this service, which stops itself once its queue is empty.
	 * Other classes read it through getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Once set, this stays set for the lifetime of this instance.
	 */
	private volatile boolean cancelled;
	
    public PlaylistManager() {
        super("Audioplayer_1578999701_02120acec9_PlaylistManager");
    }
    
    /** Create an intent that loads a playlist from a file regardless of its age.
     * @param context context to create an intent in
     * @param filename file name of the playlist to load */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, 
    			PlaylistManager.class);
    	intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
    	// 0 turns the age check off in loadPlaylist. A LOAD intent without this extra gets one day
    	// (86400000 ms) in onHandleIntent.
    	intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    /** Load a playlist. Playlists older than the maximum age are considered stale and are not loaded.
     * @param filename - name of file with new playlist to load
     * @param maxAgeMillis - maximum age of the file to consider it fresh and to load it, 0 for no limit
     * @return playlist loaded, or null if it was stale, cancelled or could not be read */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        try {
            fileTask = new Playlist.PlaylistFile();
            if (fileTask == null) return null;
            
            // Age is measured from before the open, so time spent opening the file does not count
            // toward its age.
            long start = System.currentTimeMillis();
            fileTask.open(this, filename);
    	    if (fileTask.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
    	    if (fileTask.isCancelled() || fileTask.hasFailed()) return null;

            // The file is stale if it is dated in the future or older than the maximum age
            boolean notTooOld = true;
            long fileTime = fileTask.timestamp; 
            // Example: with maxAgeMillis 86400000, a timestamp 1000 ms after start gives age
            // -1000, which is stale, and age 90000000 is also stale. With maxAgeMillis 0 neither
            // test applies.
            long age = start - fileTime;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) notTooOld = false;
            if (!notTooOld) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
                
            // Status becomes FRESH and AudioService is told only after a complete read. If read
            // throws, the catch sets the error status instead.
            playlist = fileTask.read(this);
            setStatus(PlaylistStatus.FRESH);
            // Let the audio service know about the loaded playlist
            AudioService.onPlaylistLoaded(playlist);
	    } catch (FileNotFoundException e) {
	        setStatus(PlaylistStatus.NOT_FOUND);
	        return null;
	    } catch (IOException e) {
	    	e.printStackTrace();
	        setStatus(PlaylistStatus.ERROR_LOADING);
	    	return null;
	    }
	    return playlist;
    }

    /** Read the status of the PlaylistManager from a shared preference
     * @param context context from where this is called, needed to create a shared preference */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final PlaylistStatus def = PlaylistStatus.UNKNOWN;
	    android.content.SharedPreferences options = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	    if (options != null) {
        	if (options.contains(STATUS)) {
    	    	// valueOf throws IllegalArgumentException if the stored name matches no
    	    	// PlaylistStatus constant.
    	    	return PlaylistStatus.valueOf(options.getString(STATUS, def.name()));
        	} else 
        		return def;
	    } else {
    		return def;
	    }
    }
    
    /** @return true if the PlaylistManager is currently loading a playlist */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
    	// EXPANDING counts as loading here and as saving in isSaving.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /** @return true if the PlaylistManager is currently saving a playlist */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /** @return true if the PlaylistManager is currently expanding a playlist */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.EXPANDING;
    }

    /** @return playlist loaded most recently */
    static Playlist getLoadedPlaylist() {
    	return loadedPlaylist;
    }
    
    /** @param playlist playlist to use as the loaded one */
    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }
    
    /** Write the status to the shared preferences
     * @param name name of status variable field to write to
     * @param status status to write to the shared preference */
    private void writeStatus(String name, PlaylistStatus status) {
	    // The status is persisted so the static checks can read it from any context without a
	    // reference to this service.
	    android.content.SharedPreferences options = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
	    if (options != null) {
	    	android.content.SharedPreferences.Editor editor = options.edit();
	    	if (editor != null) {
	    		editor.putString(name, status.name());
	    		// commit writes synchronously, so readStatus sees the new value as soon as
	    		// setStatus returns.
	    		editor.commit();
	    	}
	    }
    }
    
    /** Set the playlist manager's status
     * @param newStatus new status of playlist manager */
    private void setStatus(PlaylistStatus newStatus) {
    	// broadcastError and onDestroy use the field; readStatus uses the preference. The two must
    	// be set together.
    	status = newStatus;
    	writeStatus(STATUS, newStatus);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A running save is left to finish; only a load or pending file task is marked cancelled.
    	if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isRunning() || fileTask.isPending()))
    		fileTask.state = Playlist.PlaylistFile.FileState.CANCELLED; 
    	if (expander != null && (expander.isRunning() || expander.isPending()))
    		expander.cancel(); 
    	super.onDestroy();
    }

    /** Broadcast message to let others know that this playlist has been loaded */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Make the loaded playlist available to other classes
        loadedPlaylist = playlist;
        i.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        i.putExtra(BROADCAST_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(i);
    }
    
    /** Broadcast message to let others know that the currently loaded playlist has been expanded */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the loaded one
        loadedPlaylist = playlist;
        i.putExtra(BROADCAST_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(i);
    }
    
    /** Broadcast message to let others know that this playlist has been saved */
    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }
    
    /** Broadcast message to let others know that this playlist is not currently loaded */
    private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(BROADCAST_ERROR_STATUS, status.name());
        i.putExtra(BROADCAST_ERROR_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }
    
    /** Broadcast message to let others know that this process has been terminated prematurely
     * because of an error
     * @param fileName optional file name to include in the message
     * @param playlistID optional playlist ID to include in the message */
    private void broadcastError(String fileName, String playlistID) {
        Intent i = new Intent();
    	i.setAction(BROADCAST_ERROR);
    	i.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the in-memory status, so callers set the failing status before calling this.
        i.putExtra(BROADCAST_ERROR_STATUS, status.name());
        if (fileName != null) i.putExtra(BROADCAST_ERROR_FILENAME, fileName);
        if (playlistID != null) i.putExtra(BROADCAST_ERROR_PLAYLIST_ID, playlistID);
    	broadcastManager.sendBroadcast(i);
    }

	@Override
	/** Handles load, expand and save requests one after another on the worker thread.
	 * @param intent the request to handle */
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
	            setStatus(PlaylistStatus.LOADING);
	            String filename = intent.getStringExtra(EXTRA_FILENAME);
	            // One day by default. createLoadIntent passes 0 for no age limit.
	            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
	            if (filename != null && !"".equals(filename)) {
	            	Playlist playlist = loadPlaylist(filename, maxAge);
		            // A cancel can arrive from onStartCommand during the load. Any of the three
		            // flags turns the result into CANCELLED_LOADING, even if a playlist was read.
		            // This includes an expander left from an earlier EXPAND.
		            if (!cancelled && 
		            		(fileTask == null || !fileTask.isCancelled()) &&
		            		(expander == null || !expander.isCancelled())) {
		            	// Report the result unless loading was cancelled
		            	if (playlist != null) broadcastPlaylistLoaded(filename, playlist);
		            	else broadcastPlaylistNotLoaded(status, filename);
		            } else {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		    	    	broadcastError(filename, null);
		            }
	            } else {
	            	// A null or empty filename fails without touching any file.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	    	    	broadcastError(filename, null);
	            }
	        } else if (ACTION_EXPAND.equals(action)) {
	            setStatus(PlaylistStatus.EXPANDING);
    		    // Expands the most recently loaded playlist. Its id is kept so every outcome below
    		    // can report it.
    		    Playlist old = loadedPlaylist;
	        	if (old != null) {
	    		    String id = old.id;
	        		// A missing extra gives 0, which is not a valid resource id, so getStringArray
	        		// below throws Resources.NotFoundException.
	        		int playlistFilesID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        		int playlistTitlesID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        		int playlistDescriptionsID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        		int playlistTrackTypesID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        		String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // "".equals(null) is false, so a null filename can still request a save.
		            // savePlaylist then reports ERROR_SAVING.
		            boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        		Playlist newPlaylist = null;
		            if (cancelled) {
		            	// Expanding was cancelled
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	    	broadcastError(null, old.id);
		    	    	return;
		            } else if (old != null) {
		            	Resources r = getResources();
		                if (r != null) {
				            // Create a playlist expander task
				            expander = new Playlist.PlaylistExpander(old.id, old.title);
				            if (expander != null) {
				            	String[] files = r.getStringArray(playlistFilesID);
				            	String[] titles = r.getStringArray(playlistTitlesID);
				            	String[] descriptions = r.getStringArray(playlistDescriptionsID);
				            	String[] trackTypes = r.getStringArray(playlistTrackTypesID);
				            	// Populate the new playlist with metadata from the old one before it is expanded
				            	expander.author = old.author;
                                expander.category = old.category;
                                expander.description = old.description;
				            	expander.image = old.image;
				            	newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				            }
		            	}
            		}
		            // Checked after build because a cancel from the main thread can land during
		            // addTracks. A cancelled expander wins over a built playlist.
		            if (expander != null && expander.isCancelled()) {
		    	    	// Expanding was cancelled
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	    	broadcastError(null, id);
		            } else if (newPlaylist != null) {
		            	// Expanded playlist was not cancelled: Notify the service that a new playlist has been loaded
		            	setStatus(PlaylistStatus.EXPANDED);
		    			// AudioService gets the expanded playlist; broadcast receivers get it
		    			// through loadedPlaylist.
		    			AudioService.onPlaylistExpanded(newPlaylist);
		            	if (newPlaylist != null) broadcastPlaylistExpanded(newPlaylist);
		    			// The save runs after the broadcast on this thread, so status goes
		    			// EXPANDED, SAVING, then SAVED or ERROR_SAVING.
		    			if (save) savePlaylist(newPlaylist, filename);
		            } else {
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		    	    	broadcastError(null, id);
		            }
	        	} else {
	        		// No playlist has been loaded yet, so there is nothing to expand
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
    	    		broadcastError(null, null);
	        	}
	        } else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	// Saves whatever is loaded now. A null playlist or filename ends in ERROR_SAVING.
	        	savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
		}
	}
	
	/** Handles cancel requests right away, before queued requests are processed */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
	        final String action = intent.getAction();
            // Intents for onHandleIntent run one at a time on the worker thread. Handling cancel
            // here on the main thread reaches the running task instead of queuing behind it.
            if (ACTION_CANCEL.equals(action)) {
            	// Set flag saying that we cancelled
        		cancelled = true;
        		// Cancel the running load and expand tasks
            	if (fileTask != null) fileTask.state = Playlist.PlaylistFile.FileState.CANCELLED;
        		if (expander != null) expander.cancel();
        		// Stopping leads to onDestroy, which cancels running tasks again, except a save.
        		this.stopSelf();
            }
        }
        // The cancel intent is still queued by super; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	/** Save playlist to a file
	 * @param playlist - playlist to be saved
	 * @param filename - name of file to save playlist in */
    private void savePlaylist(Playlist playlist, String filename) {
		// No playlist, or a null or empty filename, falls through to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
	    	setStatus(PlaylistStatus.SAVING);
	        // Create a playlist file task so that we can save the playlist to a file
	        fileTask = new Playlist.PlaylistFile(playlist);
            if (fileTask == null) return;
            // Save the playlist to the file
            try {
            	fileTask.write(this, filename);
            	// SAVED is set only when write returns without an exception.
            	setStatus(PlaylistStatus.SAVED);
            	// Broadcast message to let others know that this playlist has been saved
    			broadcastPlaylistSaved(filename);
            	return;
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
}
