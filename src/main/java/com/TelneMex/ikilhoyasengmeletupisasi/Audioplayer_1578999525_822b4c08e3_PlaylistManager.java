/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through local broadcasts that carry the extras named below. Each step records a
 * PlaylistStatus both in the status field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding helpers can query progress from other components without
 * binding to the service. The loaded or expanded playlist is kept in a static field that the
 * expand and save requests read, so they only have data after a load or a setCurrentPlaylist call.
 * Cancel intents are handled in onStartCommand on the main thread, which marks the loader and
 * builder so that the worker's later isCancelled checks see it.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link IntentService} subclass for managing the playlist.
 */
public class Audioplayer_1578999525_822b4c08e3_PlaylistManager extends IntentService {

	static final String PACKAGE_NAME = "com.SampleDev.ikilhoyasengmeletupisasi.Audioplayer_1578999525_822b4c08e3.PlaylistManager";
	static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL"; 
	static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD"; 
	static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
	static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
	static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; 
	static final String EXTRA_FILENAME = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME"; 
	static final String EXTRA_FILES_RES_ID = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILES_RES_ID"; 
	static final String EXTRA_MAX_AGE_MILLISECS = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.MAX_AGE_MILLISECS"; 
	static final String EXTRA_PLAYLIST_ID = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID"; 
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.STATUS"; 
	static final String EXTRA_TITLES_RES_ID = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.TRACK_TYPES_RES_ID"; 
	/**
	 * Default max age for a load intent that lacks EXTRA_MAX_AGE_MILLISECS: 86,400,000 ms, one
	 * day.
	 */
	private static final long DAY_IN_MILLISECS = 24 * 60 * 60 * 1000;
	/**
	 * Static, so it outlives the service instance that set it and is shared by later instances and
	 * by every caller of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These volatile fields are written by onStartCommand and onDestroy on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistExpander builder;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistFile loader;
	
	/**
	 * Creates an IntentService.
	 */
	public Audioplayer_1578999525_822b4c08e3_PlaylistManager() {
		super(Audioplayer_1578999525_822b4c08e3_PlaylistManager.class.getSimpleName());
	}

	/** 
	 * Create an intent for loading a playlist from disk.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the freshness check in loadPlaylist, so this intent loads the
		// file whatever its age.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578999525_822b4c08e3_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(loadIntent);
	}
	
	/**
	 * Loads playlist from disk.
	 */
	private Playlist loadPlaylist(String filePathRelative, long maxAgeMillisecs) {
        Playlist playlist = null;
		// Stored in the field, not a local, so a cancel handled in onStartCommand or onDestroy can
		// mark the loader that is currently reading.
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis(); 
				loader.open(this, filePathRelative);
				// A failed open leaves playlist null with status ERROR_LOADING, and the caller
				// then broadcasts PLAYLIST_NOT_LOADED.
				if(loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	            if(!loader.isCancelled() && !loader.hasFailed()) {
		            long fileAgeMillisecs = currentTimeMillis - loader.timestamp; 
					// Reads only if no age limit applies (max age 0 or negative) or the file age
					// lies within 0..max. Example: with a max age of 86,400,000 and a file stamped
					// 2 hours ago, the age is 7,200,000, so FRESH. Stamped 30 hours ago, the age
					// is 108,000,000, so STALE. A timestamp later than now gives a negative age,
					// so also STALE.
					if(!(maxAgeMillisecs > 0) || 
						((fileAgeMillisecs >= 0) && (fileAgeMillisecs <= maxAgeMillisecs))) {
						// If not limited by age or is fresh
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent stores the playlist as
						// current and broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
			    }
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING, and playlist
				// stays null.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        return(playlist);
	}

	/**
	 * Reads the PlaylistState object for a particular ContextWrapper.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
	        PlaylistStatus playlistState = PlaylistStatus.UNKNOWN;
	        // Reads the same preference file and key that saveStatusPref writes, so any component
	        // can see the service's last status.
	        SharedPreferences pref = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
	        if(pref != null && pref.contains("STATUS")) {
	            // Enum.valueOf throws IllegalArgumentException if the stored string is not a
	            // PlaylistStatus constant name.
	            playlistState = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
	        }
	        return(playlistState);
	}

	/**
	 * Returns the prefix shared by this service's action and broadcast names.
	 */
	public static String getPackagePrefix() {
		return(Audioplayer_1578999525_822b4c08e3_PlaylistManager.PACKAGE_NAME+".");
	}

	/**
	 * Sets the current playlist.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1578999525_822b4c08e3_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filePathRelative) {
		// No playlist, or a null or empty path, fails before any write with ERROR_SAVING and an
		// error broadcast carrying whatever path was given.
		if(playlist == null || filePathRelative == null || 
				"".equals(filePathRelative)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePathRelative, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
		}

		// Kept in the loader field, and onDestroy skips cancelling it while status is SAVING.
		loader = new Playlist.PlaylistFile(playlist);
		if (loader != null) {
			try {
				loader.write(this, filePathRelative);
				// SAVED is set before the broadcast, so receivers that call readStatus see the
				// final status.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filePathRelative);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filePathRelative, null);
			}
		}
	}
	
	/**
	 * Updates the current PlaylistStatus, saving it to SharedPreferences
	 */
	private void setStatus(PlaylistStatus status) {
		// The field supplies EXTRA_STATUS in error broadcasts, and the preference copy supplies
		// readStatus.
		this.status = status;
            saveStatusPref("STATUS", status); 
	}

	/**
	 * Broadcast a playlist was saved successfully.
	 */
	private void broadcastPlaylistSaved(String filePathRelative) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filePathRelative);
        // broadcastManager is assigned in onCreate, so these broadcast helpers depend on the
        // service having been created first.
        broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcast an error together with the current status.
	 */
	private void broadcastError(String filePathRelative, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status set just before the call, such as ERROR_SAVING or CANCELLED_LOADING, tells
        // receivers why the request failed.
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if(filePathRelative != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filePathRelative);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Saves a shared preference within the value supplied within this 
	 * PlaylistManager's package
	 */
	private void saveStatusPref(String tag, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		if(pref != null) {
			SharedPreferences.Editor editPref = pref.edit();
			if(editPref != null) {
		        editPref.putString(tag, status.name());
		        // commit writes synchronously, so the status is stored before the worker moves to
		        // its next step.
		        editPref.commit();
			}
		}
	}
	
	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Static helper method for checking whether the PlaylistManager is 
	 * currently expanding the playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return(Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static helper method for checking whether the PlaylistManager is 
	 * currently loading the playlist.
	 */
	static boolean isLoading(ContextWrapper context) {
	        PlaylistStatus playlistState = Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(context);
	        // EXPANDING counts as loading here and also as saving in isSaving; an expand with
	        // EXTRA_SAVE_AFTER_EXPANDING goes on to save.
	        return(playlistState == PlaylistStatus.LOADING || 
	        		playlistState == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static helper method for checking whether the PlaylistManager is 
	 * currently saving the playlist.
	 */
	static boolean isSaving(ContextWrapper context) {
	        PlaylistStatus playlistState = Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(context);
	        return(playlistState == PlaylistStatus.SAVING || 
	        		playlistState == PlaylistStatus.EXPANDING);
	}

	/**
	 *	Obtains the local broadcast manager.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 *	Handles cleanup when the Service is closed.
	 */
	@Override
	public void onDestroy() {
		// Cancel an unfinished file operation or expansion
		if(this.status != PlaylistStatus.SAVING && 
				this.loader != null && 
				(this.loader.isRunning() || 
				 this.loader.isPending())) {
			// Marks a running or pending load as cancelled, while a save in progress (status
			// SAVING) is left alone.
			this.loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
		}
		if(this.builder != null && (this.builder.isRunning() || this.builder.isPending())) {
			this.builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles load, expand and save requests.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Each branch first sets a transitional status (LOADING, EXPANDING or SAVING) so that
			// readStatus reports progress, then sets a final one.
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filePathRelative = intent.getStringExtra(EXTRA_FILENAME); 
				// A missing extra means a one-day limit, while createLoadIntent passes 0 for no
				// limit.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_IN_MILLISECS);
				if (filePathRelative != null && !"".equals(filePathRelative)) { 
					final Playlist playlist = loadPlaylist(filePathRelative, maxAgeMillisecs); 
					// Cancellation takes precedence over the result: even a playlist already read
					// is discarded and CANCELLED_LOADING is reported.
					if(cancelled || 
							(this.loader != null && this.loader.isCancelled()) || 
							(this.builder != null && this.builder.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filePathRelative, null);
			        } else if(playlist != null) {
						if (playlist != null) {
					        Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // The static playlist is set before the broadcast, so receivers that
					        // call getCurrentPlaylist get the new one.
					        Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(playlist);
					        broadcastIntent.putExtra(EXTRA_FILENAME, filePathRelative);
					        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					        broadcastManager.sendBroadcast(broadcastIntent);
                        }
					} else {
				        Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status here is whatever loadPlaylist left, for example STALE,
				        // NOT_FOUND or ERROR_LOADING, which tells receivers why nothing was
				        // loaded.
				        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
				        broadcastIntent.putExtra(EXTRA_FILENAME, filePathRelative);
				        broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filePathRelative, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Works from the playlist left by an earlier load or setCurrentPlaylist call;
				// without one, the request ends with ERROR_EXPANDING and an error broadcast with
				// no ids.
				final Playlist playlist = Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					final String playlistId = playlist.id;
					// Each missing resource-id extra reads as 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filePathRelative = intent.getStringExtra(EXTRA_FILENAME); 
					// A null filename still passes the empty-string test, so with the flag set,
					// savePlaylist receives null and reports ERROR_SAVING. An empty filename turns
					// saving off.
					final boolean saveAfterExpanding = !"".equals(filePathRelative) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final Resources resources = getResources();
					Playlist expandedPlaylist = null; 
					// Checked before building, so a cancel that arrived earlier skips reading the
					// resource arrays.
					if(cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null && resources != null) {
						// The expanded playlist keeps the current id and title, and its tracks
						// come from the four resource string arrays.
						this.builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if(this.builder != null) {
							final String[] fileNames = resources.getStringArray(filesResId); 
							final String[] audioItemTitles = resources.getStringArray(titlesResId); 
							final String[] audioItemDescriptions = resources.getStringArray(descriptionsResId); 
							final String[] audioItemTrackTypes = resources.getStringArray(trackTypesResId);
							// Copy the remaining metadata from the current playlist
							this.builder.author = playlist.author;
							this.builder.category = playlist.category;
							this.builder.description = playlist.description;
							this.builder.image = playlist.image;
							expandedPlaylist = this.builder.addTracks(fileNames, audioItemTitles, audioItemDescriptions, audioItemTrackTypes).build();
						}
			        }
					// A cancel during the build reports CANCELLED_EXPANDING even if build returned
					// a playlist.
					if(this.builder != null && this.builder.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
			        } else if(expandedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before it replaces the static
						// current one and before the broadcast.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
					        Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
					        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					        broadcastManager.sendBroadcast(broadcastIntent);
                        }
						if(saveAfterExpanding) {
							// Goes through savePlaylist, so status moves from EXPANDED to SAVING
							// and then to SAVED or ERROR_SAVING, with its own broadcast.
							savePlaylist(expandedPlaylist, filePathRelative);
						} else {
							return;
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; if there is none, savePlaylist reports
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist();
				final String filePathRelative = intent.getStringExtra(EXTRA_FILENAME); 
				savePlaylist(playlist, filePathRelative);
			} else if (ACTION_CANCEL.equals(action)) {
				// Processed in onStartCommand
			}
		}
	}

	/**
	 * Handler for a built-in cancel request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)	{
		// Runs on the main thread as soon as an intent arrives, whereas onHandleIntent sees
		// intents only in queue order, so a cancel can reach a request already in progress.
		if(intent != null && intent.getAction() != null && 
				ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if(this.loader != null) {
				this.loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
			if(this.builder != null) {
				this.builder.cancel();
			}
			// The cancel intent is still passed to super below, so it is queued, and
			// onHandleIntent does nothing with it.
			this.stopSelf();
		}
	    return super.onStartCommand(intent,flags,startId);
	}
	
}
