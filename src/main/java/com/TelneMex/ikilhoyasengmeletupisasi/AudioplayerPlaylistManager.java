/*
 * Runs playlist loading, expanding and saving as queued jobs on an IntentService worker thread,
 * one at a time, and offers static intent builders and status queries to callers. Each job moves a
 * PlaylistStatus through setStatus, which persists it in SharedPreferences so other components can
 * poll it through readStatus, isLoading and the like. Each job then sends a local broadcast with
 * its outcome. The playlist produced by a load or an expand is kept in the static loadedPlaylist,
 * which later expand and save jobs read, so one of those or setLoadedPlaylist must come first. A
 * cancel intent is handled in onStartCommand on the main thread, where it flags the running file
 * or expander.
 */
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

public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * Shared by every instance of the service and by callers through getLoadedPlaylist and
	 * setLoadedPlaylist. It is replaced after a successful load and after a successful expand.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * These fields are volatile because onStartCommand and onDestroy use them on the main thread
	 * while onHandleIntent works with them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	/**
	 * Actions and broadcast names start with this prefix; receivers can get it from
	 * getActionPrefix to build matching filters.
	 */
	private static final String actionPrefix = "com.SampleMaker.ikilhoyasengmeletupisasi.Audioplayer_1578999284_447f5c9a61.PlaylistManager.";

	// Extras use a shorter prefix than actions and broadcasts.
	private static final String keyPrefix = "com.SampleMaker.ikilhoyasengmeletupisasi.PlaylistManager.";

	/**
	 * Name of the private preferences file that holds the last status under the key STATUS.
	 */
	private static final String sharedPreferencesName = "com.SampleMaker.ikilhoyasengmeletupisasi.Audioplayer_1578999284_447f5c9a61.PlaylistManager";

	private static final String ACTION_LOAD = actionPrefix + "action.LOAD";

	private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";

	private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

	private static final String ACTION_SAVE = actionPrefix + "action.SAVE";

	private static final String EXTRA_FILENAME = keyPrefix + "extra.FILENAME";

	private static final String EXTRA_STATUS = keyPrefix + "extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID = keyPrefix + "extra.PLAYLIST_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = keyPrefix + "extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS = keyPrefix + "extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = keyPrefix + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = keyPrefix + "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = keyPrefix + "extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = keyPrefix + "extra.TRACK_TYPES_RES_ID";

	private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";

	public AudioplayerPlaylistManager() {
		super("Audioplayer_1578999284_447f5c9a61_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
	 * intent reads the file however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the read playlist, or null with the status showing why: ERROR_LOADING, STALE or
	 * NOT_FOUND. On cancellation no status is set here, and onHandleIntent reports it.
	 */
	private Playlist loadPlaylist(String fileName, long timeoutMillis) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				// The time is taken before opening, so the file's age is measured from the moment
				// the load began.
				long now = System.currentTimeMillis();
				playlistFile.open(this, fileName);
				if (playlistFile.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Example: timeoutMillis 5000 and a file timestamp 10000 ms before now give
					// elapsed 10000, so the status is STALE and nothing is read. A timestamp ahead
					// of now gives a negative elapsed and is STALE as well. A timeout of 0 or less
					// skips this check.
					long elapsed = now - playlistFile.timestamp;
					if (timeoutMillis > 0 && (elapsed < 0 || elapsed > timeoutMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet. The stored string goes through valueOf, so it
	 * must be a PlaylistStatus name, which saveStatus writes with name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS"))
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	public static String getActionPrefix() {
		return actionPrefix;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/*
	 * Saves the playlist to the given filename. A missing playlist or
	 * filename is reported as a saving error.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Status stays SAVING during the write, which also keeps onDestroy from marking this file
		// cancelled.
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistFile(playlist);
		if (playlistFile == null)
			return;
		try {
			playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the in-memory status that broadcasts and onDestroy read, and persists it at once for
	 * readStatus.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences pref = getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before the job goes on
				// to broadcast.
				editor.commit();
			}
		}
	}

	/**
	 * The current status name travels with the error, so a receiver can tell a cancellation from a
	 * loading, expanding or saving failure. The file name and playlist id are added only when they
	 * are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context == null ? null : context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING is reported as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context == null ? null : context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING is reported as saving as well.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context == null ? null : context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService calls onStartCommand on the main thread before it queues the intent, so a
		// cancel reaches the job already running in onHandleIntent. The cancel intent is still
		// queued afterwards, and onHandleIntent ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day, 86,400,000 ms, when the extra is absent; createLoadIntent
				// always sets 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked first, so a cancelled load is reported as
					// CANCELLED_LOADING whatever loadPlaylist returned.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
									|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist == null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(broadcastIntent);
					} else if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent, so receivers can call
						// getLoadedPlaylist as soon as it arrives.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever the last load or setLoadedPlaylist left; with no playlist, the
				// job ends as ERROR_EXPANDING with no id.
				final Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// All four array resource ids must be supplied, since the fallback 0 names no
					// resource for getStringArray.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off. A null filename with the flag set
					// still reaches savePlaylist, which records ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
									&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field so a cancel in onStartCommand can reach it while
							// addTracks runs.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] filesArray = res.getStringArray(filesResId);
								String[] titlesArray = res.getStringArray(titlesResId);
								String[] descriptionsArray = res.getStringArray(descriptionsResId);
								String[] trackTypesArray = res.getStringArray(trackTypesResId);
								// Metadata is copied from the loaded playlist; only the tracks
								// come from the resource arrays.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.image = playlist.image;
								expanded = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
												.build();
							}
						}
					}
					// Cancellation wins over a built result, so a cancelled expansion is neither
					// stored nor broadcast.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later save job
							// writes the expanded tracks.
							loadedPlaylist = expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the EXPANDED broadcast, so the status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Uses whatever loadedPlaylist holds; a null playlist or a null or empty filename
				// ends as ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public void onDestroy() {
		// A file operation is left alone while the status is SAVING; otherwise a running or
		// pending file operation is marked CANCELLED, and a running or pending expander is
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null
						&& (playlistFile.isRunning() || playlistFile.isPending()))
			playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

}
