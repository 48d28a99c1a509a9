/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's PlaylistStatus is kept both in a field and in private SharedPreferences, and results
 * are announced through LocalBroadcastManager. LOAD reads a PlaylistFile through loadPlaylist and
 * makes it the static current playlist. EXPAND appends tracks from string-array resources to that
 * current playlist with a PlaylistExpander and may then save it. SAVE writes the current playlist
 * through savePlaylist. CANCEL is caught in onStartCommand on the calling thread, where it flags
 * the service and cancels the live file store or expander so the worker can stop early.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.annotation.SuppressLint;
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
 * {@link IntentService} that loads, expands and saves playlists on a separate
 * handler thread and broadcasts the results locally.
 */
public class Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager extends IntentService {
   /**
    * Last status set by setStatus; volatile because the worker thread writes it while onDestroy
    * reads it on the main thread. broadcastError and the not-loaded broadcast copy its name, so it
    * must be set before either is sent.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Current file operation, replaced by each load or save; onStartCommand and onDestroy mark it
    * cancelled from the main thread while the worker may be inside open or write.
    */
   private volatile Playlist.PlaylistFile fileStore;
   /**
    * Expander for the current EXPAND request, cancelled from the main thread by a CANCEL intent or
    * by onDestroy.
    */
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by a CANCEL intent in onStartCommand; the LOAD and EXPAND branches check it to skip
    * or discard their work.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcastManager;
   /**
    * Static so the playlist outlives this service instance; LOAD and EXPAND replace it on success
    * before broadcasting, and EXPAND and SAVE take it as their input.
    */
   private static Playlist currentPlaylist;


   public Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager () {
      // The name labels the IntentService worker thread.
      super ("Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager");
   }


   /**
    * Also names the SharedPreferences file that holds the status: getStatus and putStatus drop its
    * last character, the trailing dot.
    */
   public static String getPrefix () {
      return "com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.";
   }


   static Playlist getCurrentPlaylist () {
      return currentPlaylist;
   }


   static void setCurrentPlaylist (final Playlist playlist) {
      currentPlaylist = playlist;
   }


   /**
    * These static checks read the persisted value through getStatus, so callers need only a
    * Context, not a reference to the running service.
    */
   static boolean isSavingOrExpanding (ContextWrapper context) {
      final PlaylistStatus status = getStatus (context);
      return (status == PlaylistStatus.SAVING
              || status == PlaylistStatus.EXPANDING);
   }


   static boolean isExpanding (ContextWrapper context) {
      final PlaylistStatus status = getStatus (context);
      return (status == PlaylistStatus.EXPANDING);
   }


   static boolean isLoadingOrExpanding (ContextWrapper context) {
      final PlaylistStatus status = getStatus (context);
      return (status == PlaylistStatus.LOADING
              || status == PlaylistStatus.EXPANDING);
   }


   @Override
   public void onCreate () {
      super.onCreate ();

      // Every result broadcast in this class goes through this instance, so receivers must
      // register with LocalBroadcastManager to hear them.
      broadcastManager = LocalBroadcastManager.getInstance (this);
   }


   @Override
   public void onDestroy () {
      // If service killed by OS, cancel any loading/saving
      if (status != PlaylistStatus.SAVING
          && fileStore != null
          && (fileStore.isRunning () || fileStore.isPending ())) {
         // A save in progress is left running so the file being written is not marked cancelled;
         // only a pending or running load is stopped.
         fileStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
      }
      if (expander != null
          && (expander.isRunning () || expander.isPending ())) {
         expander.cancel ();
      }
      super.onDestroy ();
   }


   /**
    * Returns the status last stored under key STATUS, or UNKNOWN when the key is absent. A stored
    * string that is not a PlaylistStatus constant name makes valueOf throw
    * IllegalArgumentException.
    */
   static PlaylistStatus getStatus (ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;

      final SharedPreferences sharedPreferences = context.getSharedPreferences (getPrefix ().substring (0,
                                                                                                        getPrefix ().length () - 1),
                                                                               Context.MODE_PRIVATE);

      if (sharedPreferences != null
          && sharedPreferences.contains ("STATUS")) {
         status =
               PlaylistStatus.valueOf (sharedPreferences.getString ("STATUS",
                                                                    PlaylistStatus.UNKNOWN.name ()));
      }

      return status;
   }


   /**
    * Builds a LOAD intent with max age 0, which turns off the age check in loadPlaylist, so a
    * stored file of that name is read whatever its timestamp.
    */
   static Intent createLoadIntent (Context context,
                                   String filename) {
      Intent loadIntent = null;

      loadIntent = new Intent (context, Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager.class);
      loadIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.LOAD");
      loadIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME", filename);
      loadIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

      return loadIntent;
   }


   /**
    * Runs on the worker thread, one intent at a time in arrival order, so a SAVE queued after an
    * EXPAND sees the expanded current playlist. Each branch sets a status first and then ends with
    * a success broadcast, PLAYLIST_NOT_LOADED or broadcastError.
    */
   @Override
   protected void onHandleIntent (final Intent intent) {
      Intent broadcastIntent;
      Playlist playlist = null;
      String filename;
      long maxAge;
      Resources resources;
      int filesResId;
      int titlesResId;
      int descriptionsResId;
      int trackTypesResId;
      String[] links;
      String[] titles;
      String[] descriptions;
      String[] trackTypes;
      boolean saveAfterExpanding;

      if (intent != null) {
         final String action = intent.getAction ();
         if ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.LOAD".equals (action)) {
            setStatus (PlaylistStatus.LOADING);
            filename = intent.getStringExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME");
            // The default applies only when the extra is missing; createLoadIntent always supplies
            // 0.
            maxAge = intent.getLongExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                          86400000L);

           // If file name not supplied return ERROR_LOADING status
           if (filename == null
                || "".equals (filename)) {
               setStatus (PlaylistStatus.ERROR_LOADING);
               broadcastError (filename,
                               null);
               return;
            }

            // Load the file
            playlist = loadPlaylist (filename,
                                     maxAge);

            // If cancelled, broadcast appropriate response
            if (cancelled
                || (fileStore != null && fileStore.isCancelled ())
                || (expander != null && expander.isCancelled ())) {
               // Checked after the blocking load because a CANCEL may arrive mid-read; any
               // playlist that was read is then discarded and currentPlaylist is left unchanged.
               setStatus (PlaylistStatus.CANCELLED_LOADING);
               broadcastError (filename,
                               null);
               return;
            }
            if (playlist == null) {
               // If load attempt failed broadcast appropriate response
               broadcastIntent = new Intent ();
               broadcastIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
               broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
               // STATUS tells receivers why nothing was loaded, for example NOT_FOUND, STALE or
               // ERROR_LOADING as set inside loadPlaylist.
               broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.STATUS",
                                         status.name ());

               broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME",
                                         filename);

               broadcastManager.sendBroadcast (broadcastIntent);
               return;
            } else if (playlist != null) {
               // Otherwise, successful loading of playlist from disk broadcast
               // success
               broadcastIntent = new Intent ();
               broadcastIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.broadcast.PLAYLIST_LOADED");
               broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
               // Stored before sending, so a receiver that calls getCurrentPlaylist gets this
               // playlist.
               currentPlaylist = playlist;
               broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME",
                                         filename);

               broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID",
                                         playlist.id);

               broadcastManager.sendBroadcast (broadcastIntent);
            }
         } else if ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.EXPAND".equals (action)) {
            setStatus (PlaylistStatus.EXPANDING);
            saveAfterExpanding = false;
            // These defaults stand when there is no current playlist: no save and an empty file
            // name.
            filename = "";
            // Get playlist to expand
            final Playlist playlistToExpand = getCurrentPlaylist ();
            if (playlistToExpand != null) {
               String playlistId;
               playlistId = playlistToExpand.id;
               // Extract resource IDs indicating string arrays to get next
               // batch of files from
               filesResId = intent.getIntExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILES_RES_ID",
                                                0);
               // Extract resource ID for titles string array
               titlesResId = intent.getIntExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.TITLES_RES_ID",
                                                 0);
               // Extract resource ID for descriptions string array
               descriptionsResId = intent.getIntExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                                       0);
               // Extract resource ID for track types string array
               trackTypesResId = intent.getIntExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                                     0);
               // Get name of file to save expanded playlist to if
               // saveAfterExpanding is true
               filename = intent.getStringExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME");
               // Get value of SAVE_AFTER_EXPANDING
               if (!"".equals (filename)) {
                  // The save flag is read only when the file name is not empty. A null name still
                  // reads it, and savePlaylist then rejects the null name with ERROR_SAVING.
                  saveAfterExpanding = intent.getBooleanExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                               false);
               }
               // If cancelled, then don't bother expanding
               if (cancelled) {
                  // A CANCEL that arrived before this point skips the expansion entirely and
                  // reports the current playlist's id.
                  setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError (null,
                                  playlistToExpand.id);
                  playlist = null;
                  return;
               } else {
                  // Get resources instance for this app
                  resources = getResources ();
                  // If we have pointer to current playlist and resources
                  // instance...
                  if (playlistToExpand != null
                      && resources != null) {
                     // Instantiate expander
                     expander = new Playlist.PlaylistExpander (playlistToExpand.id,
                                                               playlistToExpand.title);
                     // If expander successfully instantiated
                     if (expander != null) {
                        // Unpack string arrays for next batch of files to
                        // expand
                        links = resources.getStringArray (filesResId);
                        titles = resources.getStringArray (titlesResId);
                        descriptions = resources.getStringArray (descriptionsResId);
                        trackTypes = resources.getStringArray (trackTypesResId);
                        // Pass current playlist details to expander
                        expander.description = playlistToExpand.description;
                        // The constructor took the current id and title, and these lines copy the
                        // rest of the playlist's metadata into the expander before the new tracks
                        // are added.
                        expander.author = playlistToExpand.author;
                        expander.category = playlistToExpand.category;
                        expander.image = playlistToExpand.image;
                        // Expand the playlist with the next batch of files
                        playlist = expander.addTracks (links,
                                                    titles,
                                                    descriptions,
                                                    trackTypes)
                                          .build ();
                     }
                  }
               }
               // If cancelled return
               if (expander != null && expander.isCancelled ()) {
                  // A cancel during addTracks or build is seen through the expander; any playlist
                  // it produced is neither stored nor broadcast.
                  setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError (null,
                                  playlistId);
                  return;
               }
               if (playlist != null) {
                  // If expanding successful, broadcast playlist expanded
                  // announcement
                  setStatus (PlaylistStatus.EXPANDED);
                  // AudioService is told first, then currentPlaylist is replaced and
                  // PLAYLIST_EXPANDED is sent with the new id.
                  AudioService.onPlaylistExpanded (playlist);
                  if (playlist != null) {
                     broadcastIntent = new Intent ();
                     broadcastIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                     currentPlaylist = playlist;
                     broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID",
                                               playlist.id);

                     broadcastManager.sendBroadcast (broadcastIntent);
                  }
                  // If saving after expanding...
                  if (saveAfterExpanding) {
                     // ...call method to do so
                     savePlaylist (playlist,
                                   filename);
                  }
               } else {
                  // Reached when getResources returned null or the expander built no playlist.
                  setStatus (PlaylistStatus.ERROR_EXPANDING);
                  broadcastError (null,
                                  playlistId);
               }
            } else {
               // No playlist to expand
               setStatus (PlaylistStatus.ERROR_EXPANDING);
               broadcastError (null,
                               null);
            }
         } else if ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.SAVE".equals (action)) {
            // savePlaylist sets SAVING again itself and reports ERROR_SAVING when the current
            // playlist or the file name is null or empty.
            setStatus (PlaylistStatus.SAVING);
            savePlaylist (Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager.getCurrentPlaylist (),
                          intent.getStringExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME"));
         } else if ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.CANCEL".equals (action)) {
            // No reason for action here, just here as a placeholder. Action
            // is handled by onStartCommand() method
         }
      }
   }


   /**
    * Uses the synchronous commit so that a getStatus call right after setStatus reads the new
    * value; the annotation only silences the lint check about commit.
    */
   @SuppressLint("CommitPrefEdits")
   private void putStatus (final String id,
                           final PlaylistStatus newStatus) {
      final SharedPreferences sharedPreferences = getSharedPreferences (getPrefix ().substring (0,
                                                                                                getPrefix ().length () - 1),
                                                                       Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
         final SharedPreferences.Editor editor = sharedPreferences.edit ();
         if (editor != null) {
            editor.putString (id,
                              newStatus.name ());
            editor.commit ();
         }
      }
   }


   /**
    * Sent only after write has returned without an IOException.
    */
   private void broadcastSaved (final String filename) {
      Intent broadcastIntent = new Intent ();
      broadcastIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME",
                                filename);

      broadcastManager.sendBroadcast (broadcastIntent);
   }


   /**
    * Always sends the ERROR action with the current status name. The file name and playlist id
    * extras are added only when non-null, so receivers must allow either one to be absent.
    */
   private void broadcastError (final String filename,
                                final String playlistId) {
      Intent broadcastIntent = new Intent ();
      broadcastIntent.setAction ("com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.broadcast.ERROR");
      broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.STATUS",
                                status.name ());

      if (filename != null) {
         broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.FILENAME",
                                   filename);

      }
      if (playlistId != null) {
         broadcastIntent.putExtra ("com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.PLAYLIST_ID",
                                   playlistId);

      }
      broadcastManager.sendBroadcast (broadcastIntent);
   }


   /**
    * Runs on the main thread before the intent is queued, so a CANCEL can act while the worker is
    * busy with an earlier load or expand. The CANCEL intent is still passed to super and later
    * reaches onHandleIntent, which ignores it.
    */
   @Override
   public int onStartCommand (final Intent intent,
                              final int flags,
                              final int startId) {
      if (intent != null
          && "com.example.ikilhoyasengmeletupisasi.Audioplayer_1578999605_cd7b7d6f5e.PlaylistManager.action.CANCEL".equals (intent.getAction ())) {
         cancelled = true;
         if (fileStore != null) {
            fileStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
         }
         if (expander != null) {
            expander.cancel ();
         }
         stopSelf ();
      }

      return super.onStartCommand (intent,
                                   flags,
                                   startId);
   }


   /**
    * Opens filename and reads it only if its age fits timeTolerance. Returns null on failure,
    * cancellation, a missing file or staleness, each with its own status. Example: tolerance 60000
    * and a timestamp 90000 ms before now give an age of 90000, which is above 60000, so the result
    * is STALE and null; a tolerance of 0 skips the check.
    */
   private Playlist loadPlaylist (final String filename,
                                  final long timeTolerance) {
      Playlist playlist = null;
      final long currentTime = System.currentTimeMillis ();

      fileStore = new Playlist.PlaylistFile ();
      if (fileStore != null) {
         try {
            fileStore.open (this,
                            filename);
            if (fileStore.hasFailed ()) {
               setStatus (PlaylistStatus.ERROR_LOADING);
            }
            // Because load is blocking, if cancelled before load finished need
            // to immediately return null to prevent ongoing operations like
            // expanding the playlist just loaded.
            if (fileStore.isCancelled ()
                || fileStore.hasFailed ()) {
               // Returning here also stops the caller from expanding a playlist whose load was
               // cancelled.
               return playlist;
            }
            long loadedPlaylistAge;
            loadedPlaylistAge = currentTime - fileStore.timestamp;
            // If user supplied a max acceptable age, check playlist meets it
            if (timeTolerance > 0
                && (loadedPlaylistAge < 0
                    || loadedPlaylistAge > timeTolerance)) {
               // A negative age means the stored timestamp is later than now, which is also
               // treated as stale.
               setStatus (PlaylistStatus.STALE);
            } else {
               playlist = fileStore.read (this);
               setStatus (PlaylistStatus.FRESH);
               // AudioService is notified before the LOAD branch sends its broadcast.
               AudioService.onPlaylistLoaded (playlist);
            }
         } catch (final FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must come first to
            // report NOT_FOUND rather than ERROR_LOADING.
            setStatus (PlaylistStatus.NOT_FOUND);
         } catch (final IOException e) {
            e.printStackTrace ();
            setStatus (PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }


   /**
    * Method to save a playlist to disk.
    */
   private void savePlaylist (Playlist playlist, String filename) {
      // A null or empty argument skips the write and falls through to ERROR_SAVING, as does an
      // IOException from write; only a completed write returns early with SAVED.
      if (playlist != null
          && filename != null
          && !"".equals (filename)) {
         setStatus (PlaylistStatus.SAVING);
         // Copy of current playlist
         fileStore = new Playlist.PlaylistFile (playlist);
         if (fileStore == null) {
            return;
         }
         try {
            // Because fileStore now holds this save, a CANCEL reaching onStartCommand can mark it
            // cancelled; onDestroy leaves it alone while the status is SAVING.
            fileStore.write (this,
                            filename);
            setStatus (PlaylistStatus.SAVED);
            broadcastSaved (filename);
            return;
         } catch (IOException e) {
            e.printStackTrace ();
         }
      }
      setStatus (PlaylistStatus.ERROR_SAVING);
      broadcastError (filename,
                      null);
   }


   /**
    * Every status change goes through here, so the field and the stored STATUS value stay equal.
    */
   private void setStatus (final PlaylistStatus newStatus) {
      status = newStatus;
      putStatus ("STATUS",
                 status);
   }
}
