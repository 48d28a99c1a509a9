/*
 * Keeps a per-URL cache of downloaded audio for one named cache file at a time, and drives four
 * helper services around it. FileDownloader fetches files, AudioCacheLoader and AudioCacheSaver
 * handle cache files by name, and AudioCacheUpdater receives downloads that finish for a cache
 * file other than the current one. Requests arrive as calls from bound clients or as start
 * intents. Each helper reports back through local broadcasts, which inner receivers turn into item
 * status changes and into this service's own AudioCache broadcasts. A static table pairs file
 * names with in-memory maps, because the intents carry only names. A count of active downloads
 * keeps a foreground progress notification up, and when the count returns to zero the cache is
 * saved if it changed.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the CacheController operations on the field cache, which holds the items of
 * currentFile. The field is null only after onDestroy, and the public accessors then return empty
 * defaults or do nothing.
 */
public class AudioCacheService extends Service implements CacheController{
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder built around this instance.
        return new ServiceBinder<>(this);
    }
    @Override
    public boolean onUnbind(Intent intent){
        // Returning true makes Android call onRebind, not onBind, when clients bind again after
        // all of them have unbound.
        return true;
    }

    /**
     * Set in onCreate and used for every outgoing AudioCache broadcast and for receiver
     * registration, so nothing may broadcast before onCreate has run.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Built once by getNotificationBuilder and reused, so each progress update edits the same
     * builder with its ongoing and alert-once settings.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Each of these four receivers is non-null only while it is registered. onCreate creates and
     * registers it only when it is null, and onDestroy unregisters it and sets it back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Clock time when the current save began. It is copied into lastSaveTime when the saver
     * reports SAVED for savingFile. Example: a save starts at 1000, an item changes at 1500, and
     * SAVED arrives at 2000; lastSaveTime becomes 1000, which is below 1500, so isChanged stays
     * true.
     */
    private long saveStartTime;
    /**
     * Name of the cache file whose items are in cache. It is empty until changeFile picks one. It
     * is the default name for SAVE_CACHE and LOAD_CACHE, and the AUDIO_CACHE_FILENAME tag on each
     * download.
     */
    private String currentFile = "";
    /**
     * Name being loaded by a plain load. loadFile skips a second request for the same name, and
     * the loader receiver clears it on completion, cancel, not-found or error. It is null until
     * onCreate sets it to an empty string.
     */
    private String loadingFile;
    /**
     * Name being saved. startSaver skips a second save of the same name until the saver's SAVED,
     * CANCELLED or ERROR broadcast for that name resets it to an empty string.
     */
    private String savingFile;
    /**
     * Name to load once the running save ends. The saver receiver loads it and clears it. loadFile
     * and the loader receiver also clear it once that name is requested or loaded.
     */
    private String pendingFile = "";
    /**
     * Number of downloads started and not yet settled. Each start adds one and raises the
     * foreground notification. Each counted DOWNLOADED, CANCELLED or ERROR result takes one off,
     * and the count is clamped at zero.
     */
    private int activeDownloads;
    /**
     * URLs handed to FileDownloader and not yet settled. The set is null rather than empty, so
     * every reader checks for null first. download treats a URL already here as accepted and does
     * not start it again.
     */
    private Set<String> pendingDownloads;

    /**
     * Static table from cache file name to map, created lazily by putCache. It outlives any one
     * service instance. startSaver and the loader receiver use it to pair a file name sent in an
     * intent with a map.
     */
    private static Map<String,AudioCacheMap> caches;
    /**
     * Size argument passed to every AudioCacheMap this service creates.
     */
    static int defaultCacheSize(){
        return 1024;
    }



    /**
     * Starts AudioCacheLoader for the name unless the name is null, empty or already being loaded.
     * loadingFile is set before the start, so a repeated call right after is ignored. The result
     * returns as an AudioCacheLoader broadcast, which AudioCacheLoaderReceiver handles.
     */
    final void loadFile(String adiFileName){
        if((adiFileName != null)&&(adiFileName.length() > 0)) {
            if(!adiFileName.equals(loadingFile)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.example.soundapp.extra.FILENAME", adiFileName);
                loadingFile = adiFileName;
                this.startService(loaderIntent);
                // A deferred name that is now being loaded no longer needs loading after the save.
                if(adiFileName.equals(pendingFile))
                    pendingFile = "";
            }
        }
    }

    /**
     * Stores the map under the name, or removes the entry when the map is null, since
     * ConcurrentHashMap takes no null values. Null or empty names are ignored.
     */
    public static void putCache(String adiFileName,AudioCacheMap adiCacheMap){
        if((adiFileName != null)&&(adiFileName.length() > 0)) {
            if (caches == null)
                caches = new ConcurrentHashMap<>();
            if (caches != null) {
                if (adiCacheMap != null)
                    caches.put(adiFileName, adiCacheMap);
                else
                    caches.remove(adiFileName);
            }
        }
    }
    /**
     * Returns null for a null or empty name, before any map has been stored, and when nothing is
     * stored under the name.
     */
    public static AudioCacheMap getCache(String adiFileName){
        return ((adiFileName != null)&&(adiFileName.length() > 0)&&(caches != null)) ? caches.get(adiFileName) : null;
    }
    /**
     * Records in the private preferences, under "notfound_" plus the name, that a merge load found
     * nothing. loadIfNotNotFound reads the same key and then skips the name. apply writes to disk
     * in the background.
     */
    private static void setNotFound(Context context, String adiFileName){
        if((adiFileName != null)&&(adiFileName.length() > 0)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + adiFileName, true);
                    editor.apply();
                }
            }
        }
    }
    /**
     * The map goes into caches before the intent is sent, because the intent carries only the
     * name. savingFile and saveStartTime are set here and read back by AudioCacheSaverReceiver.
     * ContextCompat.startForegroundService uses startForegroundService on Android O and later, and
     * startService before that.
     */
    private void startSaver(String adiFileName,AudioCacheMap adiCacheMap){
        if((adiFileName != null)&&(adiFileName.length() > 0)&&(adiCacheMap != null)){
            if(!adiFileName.equals(savingFile)) {
                Intent saveIntent = new Intent(this, AudioCacheSaver.class);
                putCache(adiFileName, adiCacheMap);
                saveIntent.putExtra("com.example.soundapp.extra.FILENAME", adiFileName);
                savingFile = adiFileName;
                saveStartTime = System.currentTimeMillis();
                ContextCompat.startForegroundService(this, saveIntent);
            }
        }
    }
    /**
     * Makes the map stored for the name the current one. With no stored map, a new empty map is
     * stored, a disk load is started, and the old in-memory items are not carried over. With a
     * stored map and adiForceLoad set, a different current map is merged into it first. Example:
     * current holds X and "a" holds Y; switchToFile("a", true) leaves "a" holding Y merged with X.
     */
    private void switchToFile(String adiFileName,boolean adiForceLoad){
        AudioCacheMap cache = getCache(adiFileName);
        if(cache == null) {
            cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
            cache.listener = statusBroadcaster;
            // put the cache
            putCache(adiFileName, cache);
            // load
            loadFile(adiFileName);
        }
        else {
            // Callbacks are hooked again because onDestroy detaches them, and a stored map can
            // outlive the instance that created it.
            cache.deleteCallback = deleteCallback;
            cache.listener = statusBroadcaster;
            if(adiForceLoad){
                // this.cache is the field; the local variable named cache above shadows it.
                AudioCacheMap tempCache = this.cache;
                if((tempCache != null)&&(cache != tempCache)){
                    // merge the current items into the stored cache
                    cache.mergeFrom(tempCache);
                }
            }
        }
        currentFile = adiFileName;
        this.cache = cache;
    }
    /**
     * Starts a save of currentFile only when isChanged reports a change since the last successful
     * save.
     */
    private void saveIfChanged(){
        if(isChanged()) {
            startSaver(currentFile, cache);
        }
    }
    /**
     * Every broadcast here goes through LocalBroadcastManager, so only receivers in this process
     * see it. Each one adds CATEGORY_DEFAULT to its action.
     */
    private void broadcastAlreadyInCache(String adiURL,String adiPath){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FROM_URI", adiURL);
        intent.putExtra("com.example.soundapp.extra.TO_PATH", adiPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDownloaded(String adiURL,String adiPath){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FROM_URI", adiURL);
        intent.putExtra("com.example.soundapp.extra.TO_PATH", adiPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDeleted(String adiURL,String adiPath){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FROM_URI", adiURL);
        intent.putExtra("com.example.soundapp.extra.TO_PATH", adiPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastCancelled(String adiFileName){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FILENAME", adiFileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastLoaded(String adiFileName){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FILENAME",adiFileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Sends ERROR with an empty FILE extra and no message, so listeners get neither a file name
     * nor a text.
     */
    final void broadcastError(){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.FILE","");
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastErrorMessage(String adiFileName,String adiErrorMessage){
        Intent intent = new Intent();
        intent.setAction("com.example.soundapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.soundapp.extra.ERROR_MESSAGE", adiErrorMessage);
        intent.putExtra("com.example.soundapp.extra.FILE",adiFileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * lastChangeTime is set on every status change and after loads; lastSaveTime is set only on a
     * successful save, to the time that save started, so changes made while it ran still count.
     * Both start at 0, so a fresh instance counts as unchanged, and a failed save leaves the cache
     * changed.
     */
    private boolean isChanged(){
        return (lastChangeTime > lastSaveTime);
    }
    /**
     * Built lazily on the "audio_cache" channel, which onCreate creates on Android O and later.
     * The notification is ongoing, alerts only once and shows no time, so later progress updates
     * do not alert again.
     */
    private NotificationCompat.Builder getNotificationBuilder(){
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }
    /**
     * Called for every download start. The count goes up by one, and startForeground is called
     * again with the same id, so one notification remains and PROGRESS updates overwrite it.
     */
    private void showForegroundNotification(Notification adiNotification){
        activeDownloads++;
        startForeground(R.id.audio_download_notification, adiNotification);
    }
    /**
     * Saves the current in-memory map under the given name, which differs from currentFile when a
     * SAVE_CACHE intent names another file.
     */
    private void saveCache(String adiFileName){
        startSaver(adiFileName, cache);
    }
    /**
     * Adding a URL twice leaves one entry, so a URL that a DOWNLOADING broadcast adds again is
     * settled by one result.
     */
    private void addPending(String adiURL){
        if(pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(adiURL);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The application context is stored in this static field rather than the service, so the
        // field keeps no reference to a destroyed service.
        ConnectivityHelper.context = getApplicationContext();

        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. This one has low importance, is hidden on the lock
        // screen, and shows no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer already made a map, so this replaces it only when it is null or
        // the shared EMPTY map. The listener is attached here because statusBroadcaster is
        // declared after cache and is still null when the initializer of cache runs.
        if((cache == null)||(cache == AudioCacheMap.EMPTY))
            cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
        cache.listener = statusBroadcaster;

        // Receivers are registered only after cache is set, because their handlers call cache
        // methods without a null check.
        if(downloaderReceiver == null) {
            // FileDownloaderReceiver handles the downloading and progress broadcasts and the three
            // final outcomes of each download.
            IntentFilter intentFilter = new IntentFilter("com.example.soundapp.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.soundapp.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.example.soundapp.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.example.soundapp.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.soundapp.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }
        if(saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.soundapp.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.example.soundapp.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.example.soundapp.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null){
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // savingFile and loadingFile start as empty strings once their receivers are
                // registered, and onDestroy resets them the same way.
                savingFile = "";
            }
        }
        if(loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.soundapp.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.example.soundapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.example.soundapp.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.soundapp.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFile = "";
            }
        }
        if(updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.soundapp.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.example.soundapp.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.example.soundapp.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * Receivers are unregistered first, so no helper broadcast reaches the map while it is being
     * detached. savingFile is reset before saveIfChanged, so a save still running for currentFile
     * does not block this final save; its SAVED reply then finds no receiver.
     */
    @Override
    public void onDestroy(){
        if(downloaderReceiver != null){
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null){
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if(loaderReceiver != null){
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if(updaterReceiver != null){
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        // Detaching the callbacks keeps the map, which startSaver may have left in the static
        // caches, from calling back into this destroyed service.
        if(cache != null){
            cache.listener = null;
            cache.deleteCallback = null;
        }
        // From here on, the public accessors return their empty defaults.
        cache = null;


        super.onDestroy();
    }

    public final String getCacheDirectory(){
        return ((cache != null)) ? cache.getDirectory() : "";
    }
    public final CacheItem getCacheItem(String adiURL){
        return ((cache != null)) ? cache.getItem(adiURL) : CacheItem.empty();
    }
    /**
     * A plain download: not forced, with no autoplay.
     */
    public final boolean downloadFile(String adiURL){
        return download(adiURL, false, false, null);
    }
    /**
     * Returns true when the URL is already pending, is already on disk, or a download was started.
     * Returns false for a null or empty URL, a null cache, or no connectivity. adiForceDownload
     * skips the on-disk check. Example: hasFile is true but the file was removed, so the check
     * fails and the URL is queued again.
     */
    public final boolean download(String adiURL,boolean adiForceDownload,boolean adiAutoPlay,PendingIntent adiAutoPlayIntent){
        boolean Result = false;
        if(isPending(adiURL)) {
            Result = true;
        }
        else {
            if ((cache != null) && (adiURL != null) && (adiURL.length() > 0)) {
                // An item the map lists whose file still exists becomes READY and is reported as
                // ALREADY_IN_CACHE, with no download.
                if (!adiForceDownload && cache.hasFile(adiURL)) {
                    String path = cache.getPath(adiURL);
                    File file = new File(path);
                    if (file.exists()) {
                        // already downloaded
                        cache.setStatus(adiURL, CacheItem.Status.READY);
                        broadcastAlreadyInCache(adiURL, path);
                        Result = true;
                    }
                }

                if (!Result) {
                    if (ConnectivityHelper.isConnected()) {
                        // mark as queued
                        cache.setStatus(adiURL, CacheItem.Status.QUEUED);
                        // create the directories
                        File mFile = new File(cache.getDirectory());
                        mFile.mkdirs();
                        // The item's path becomes a temporary path, and the same path goes to
                        // FileDownloader as TO_PATH.
                        String path = cache.getTempPath(adiURL);
                        cache.setPath(adiURL, path);
                        Intent mIntent = new Intent(this, FileDownloader.class);
                        mIntent.putExtra("com.example.soundapp.extra.FROM_URI", adiURL);
                        mIntent.putExtra("com.example.soundapp.extra.TO_PATH", cache.getPath(adiURL));
                        mIntent.putExtra("com.example.soundapp.extra.ACCEPT_HEADER", "audio/*");
                        mIntent.putExtra("com.example.soundapp.extra.AUTOPLAY", adiAutoPlay);
                        // Tags the download with the cache file current now.
                        // FileDownloaderReceiver compares the AUDIO_CACHE_FILENAME of each
                        // broadcast with currentFile, so a download that outlives a file switch is
                        // routed to AudioCacheUpdater.
                        mIntent.putExtra("com.example.soundapp.extra.AUDIO_CACHE_FILENAME", currentFile);
                        mIntent.putExtra("com.example.soundapp.extra.TIMESTAMP", System.currentTimeMillis());
                        if (adiAutoPlayIntent != null)
                            mIntent.putExtra("com.example.soundapp.extra.AUTOPLAY_INTENT", adiAutoPlayIntent);
                        // Asks FileDownloader not to overwrite an existing file and lists
                        // text/html as a type to refuse.
                        mIntent.putExtra("com.example.soundapp.extra.OVERWRITE", false);
                        ArrayList<String> unacceptableTypes = new ArrayList<>();
                        unacceptableTypes.add("text/html");
                        mIntent.putStringArrayListExtra("com.example.soundapp.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                        // The notification goes up and the count rises before the downloader
                        // starts, so the service is already in the foreground when the first
                        // broadcast arrives. The URL is then added as pending, so a second request
                        // for it returns true without a second download.
                        Notification notification = getNotificationBuilder().setContentText("").build();
                        showForegroundNotification(notification);
                        this.startService(mIntent);
                        addPending(adiURL);
                        Result = true;
                    }
                }
            }
        }
        return Result;
    }
    /**
     * Returns true whenever the map lists a file for the URL, even when the path is empty or the
     * check is still running. Returns false for a null cache, a null or empty URL, no
     * connectivity, or an unlisted URL. With the file present, FileCheckTask runs on its path, and
     * its callback updates the item and broadcasts DELETED or an error. With the file absent, the
     * item is cleared at once.
     */
    public final boolean deleteFile(String adiURL){
        boolean Result = false;
        if((cache != null)&&(adiURL != null)&&(adiURL.length() > 0))
        {
            if(ConnectivityHelper.isConnected()) {
                if(cache.hasFile(adiURL)) {
                    final String path = cache.getPath(adiURL);
                    if((path != null)&&(path.length() > 0)) {
                        boolean Exists = false;
                        File mFile = new File(path);
                        if((mFile != null) && mFile.exists())
                            Exists = true;
                        if (Exists) {
                            // fileName, path and map are final so the anonymous callback can
                            // capture them. The map stays when onDestroy clears cache.
                            final String fileName = adiURL;
                            final AudioCacheMap map = cache;
                            FileCheckTask fileCheckTask = new FileCheckTask(new FileCheckTask.FileCheckCallback() {
                                @Override
                                public void onChecked(boolean adiResult) {
                                    if (adiResult) {
                                        // Runs later from the task's callback, so the captured map
                                        // is updated even if the service has switched maps since.
                                        map.setFlag(fileName, false);
                                        map.setStatus(fileName, CacheItem.Status.READY);
                                        broadcastDeleted(fileName, path);
                                    }
                                    else {
                                        broadcastErrorMessage(fileName,getString(R.string.unable_to_delete_file,path));
                                    }
                                }
                            });
                            fileCheckTask.execute(path);
                        }
                        else {
                            // No file on disk, so the flag is cleared and the item made READY at
                            // once, with no DELETED broadcast.
                            cache.setFlag(adiURL, false);
                            cache.setStatus(adiURL, CacheItem.Status.READY);
                        }
                    }
                    Result = true;
                }
            }
        }

        return Result;
    }
    /**
     * Only a QUEUED or DOWNLOADING item is sent a cancel. Pending entries and the count are left
     * alone here and are settled when FileDownloaderReceiver gets the CANCELLED broadcast.
     */
    public final void cancelDownload(String adiURL){
        if((cache != null)&&(adiURL != null)&&(adiURL.length() > 0)) {
            CacheItem.Status status = cache.getStatus(adiURL);
            if ((status == CacheItem.Status.QUEUED) || (status == CacheItem.Status.DOWNLOADING)) {
                Intent mIntent = new Intent("com.example.soundapp.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                mIntent.putExtra("com.example.soundapp.extra.FROM_URI", adiURL);
                mIntent.putExtra("com.example.soundapp.extra.TIMESTAMP", System.currentTimeMillis());
                mIntent.putExtra("com.example.soundapp.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(mIntent);
            }
        }
    }
    public final void setItemFlag(String adiURL,boolean adiFlag){
        if(cache!= null)
            cache.setFlag(adiURL, adiFlag);
    }
    /**
     * isCached asks whether the map contains the URL, and hasItem whether it has a file for it.
     * Both return false while cache is null.
     */
    public final boolean isCached(String adiURL){
        return (cache != null) ? cache.contains(adiURL) : false;
    }
    public final boolean hasItem(String adiURL){
        return (cache != null) ? cache.hasFile(adiURL) : false;
    }
    /**
     * A URL counts as pending from download or a DOWNLOADING broadcast until a final downloader or
     * updater result removes it. A null set or null URL gives false.
     */
    final boolean isPending(String adiURL){
        return ((pendingDownloads != null)&&(adiURL != null)&&(pendingDownloads.contains(adiURL)));
    }
    public final void setItemStatus(String adiURL,CacheItem.Status adiStatus){
        if(cache != null)
            cache.setStatus(adiURL, adiStatus);
    }
    public final void setItemProgress(String adiURL,int adiProgress){
        if(cache != null)
            cache.setProgress(adiURL, adiProgress);
    }
    public final void setItemProgressStatus(String adiURL,int adiProgress,CacheItem.Status adiStatus){
        if(cache != null)
            cache.setProgressStatus(adiURL, adiProgress,adiStatus);
    }
    public final String getItemPath(String adiURL){
        return (cache != null) ? cache.getPath(adiURL) : "";
    }
    public final String getItemName(String adiURL){
        return (cache != null) ? cache.getName(adiURL) : "";
    }

    /**
     * A null name throws on length(), and an empty name does nothing. When a named file is
     * current, its map is stored under that name and saved, and the switch then runs without
     * merging. When no name is current yet, the unnamed in-memory items are merged into the
     * target's stored map, if there is one. Example: currentFile is "a" and changeFile("b") is
     * called; "a" is stored and saved, and "b" is taken from caches or created empty and loaded.
     */
    public final void changeFile(String adiFileName){
        if(adiFileName.length() > 0) {
            AudioCacheMap old_cache = cache;
            if (old_cache != null){
                if(adiFileName.equals(currentFile))
                    return;
                if((currentFile != null)&&(currentFile.length() > 0)) {
                    putCache(currentFile, old_cache);
                    saveCache(currentFile);
                }
                else {
                    switchToFile(adiFileName,true);
                    return;
                }
            }
            switchToFile(adiFileName,false);
        }
    }
    /**
     * Starts a merge load of another cache file unless the name is empty, equals currentFile, or
     * was marked not found. Unlike loadFile, it leaves loadingFile alone. Its results reach the
     * MERGE_AND_DELETE branches of AudioCacheLoaderReceiver. A null name throws on length().
     */
    public final void loadIfNotNotFound(String adiFileName){
        if(adiFileName.length() > 0) {
            boolean notFound = false;
            if (adiFileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sharedPreferences != null)
                    notFound = sharedPreferences.getBoolean("notfound_" + adiFileName, false);
            }

            if (!notFound) {
                if (!adiFileName.equals(currentFile)) {
                    Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                    loaderIntent.putExtra("com.example.soundapp.extra.FILENAME", adiFileName);
                    loaderIntent.putExtra("com.example.soundapp.extra.MERGE_AND_DELETE", true);
                    this.startService(loaderIntent);
                }
            }
        }
    }

    /**
     * Reports a file deletion made by an AudioCacheMap as DELETED, or as an error naming the path
     * when the deletion failed.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDeleted(String adiURL, String adiPath, boolean adiSuccess) {
            if(adiSuccess)
                broadcastDeleted(adiURL, adiPath);
            else
                broadcastErrorMessage(adiURL,getString(R.string.unable_to_delete_file,adiPath));
        }
    };
    /**
     * Declared after deleteCallback because Java runs field initializers in order, so the callback
     * is already set here. The listener, declared below, is attached in onCreate.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
    /**
     * Each item status change stamps lastChangeTime, so the next isChanged sees a change. It then
     * broadcasts STATUS_CHANGE with the status name and URL, and forwards the change to
     * statusListener when one is set.
     */
    private CacheController.CacheListener statusBroadcaster = new CacheController.CacheListener() {
        @Override
        public void onStatusChanged(String adiURL,CacheItem.Status adiStatus) {
            lastChangeTime = System.currentTimeMillis();
            Intent statusChangeIntent = new Intent();
            statusChangeIntent.setAction("com.example.soundapp.AudioCache.broadcast.STATUS_CHANGE");
            statusChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusChangeIntent.putExtra("com.example.soundapp.extra.STATUS", adiStatus.name());
            statusChangeIntent.putExtra("com.example.soundapp.extra.FILE", adiURL);
            localBroadcastManager.sendBroadcast(statusChangeIntent);
            if(statusListener != null)
                statusListener.onStatusChanged(adiURL, adiStatus);
        }
    };
    private CacheController.CacheListener statusListener;

    /**
     * Dispatches start intents by action; an unknown action does nothing. START_NOT_STICKY tells
     * the system not to recreate the service after killing it unless start intents are still
     * waiting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if(action.equals("com.example.soundapp.AudioCache.action.START")){
            // nothing to do
        }
        else if(action.equals("com.example.soundapp.AudioCache.action.SAVE_CACHE")){
            // Saves under the given name, or under currentFile when none is given. ONLY_IF_CHANGED
            // defaults to false, so a plain request saves even without changes. With it set,
            // lastChangeTime 5000 and lastSaveTime 5000 give no save, while lastChangeTime 6000
            // gives one.
            String fileName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
            if(((fileName == null)||(fileName.length() == 0))&&(currentFile != null)&&(currentFile.length() > 0))
                fileName = currentFile;
            boolean cacheChanged = isChanged();
            boolean forceSave = !intent.getBooleanExtra("com.example.soundapp.extra.ONLY_IF_CHANGED",false);
            if((forceSave)||cacheChanged)
                saveCache(fileName);
        }
        else if(action.equals("com.example.soundapp.AudioCache.action.LOAD_CACHE")){
            String fileName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
            if(((fileName == null)||(fileName.length() == 0))&&(currentFile != null)&&(currentFile.length() > 0))
                    fileName = currentFile;
            loadFile(fileName);
        }
        else if(action.equals("com.example.soundapp.AudioCache.action.SET_ITEM")) {
            ;
        }
        else if(action.equals("com.example.soundapp.AudioCache.action.DOWNLOAD")) {
            // OVERWRITE maps to adiForceDownload, so it bypasses the on-disk check.
            download(intent.getStringExtra("com.example.soundapp.extra.FROM_URI"),
                    intent.getBooleanExtra("com.example.soundapp.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.example.soundapp.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.example.soundapp.extra.AUTOPLAY_INTENT"));
        }
        else if(action.equals("com.example.soundapp.AudioCache.action.DELETE")){
            deleteFile(intent.getStringExtra("com.example.soundapp.extra.FROM_URI"));
        }

        return START_NOT_STICKY;
    }

    /**
     * Acts only on broadcasts whose FILENAME matches savingFile, so results for other saves are
     * dropped. All three outcomes clear savingFile and then start any load deferred in
     * pendingFile. Only SAVED advances lastSaveTime, so after CANCELLED or ERROR isChanged stays
     * true and the next saveIfChanged tries again.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.example.soundapp.AudioCacheSaver.broadcast.SAVED".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                if((fName != null)&&(fName.equals(savingFile))) {
                    lastSaveTime = saveStartTime;
                    Intent mIntent = new Intent();
                    // Passes the success on as this service's own SAVED broadcast.
                    mIntent.setAction("com.example.soundapp.AudioCache.broadcast.SAVED");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.putExtra("com.example.soundapp.extra.FILENAME",fName);
                    localBroadcastManager.sendBroadcast(mIntent);
                    savingFile = "";
                    if ((pendingFile != null)&&(pendingFile.length() > 0)) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            else if("com.example.soundapp.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                if((fName != null)&&(fName.equals(savingFile))) {
                    broadcastCancelled(savingFile);
                    savingFile = "";
                    if ((pendingFile != null)&&(pendingFile.length() > 0)) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            else if("com.example.soundapp.AudioCacheSaver.broadcast.ERROR".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                if((fName != null)&&(fName.equals(savingFile))) {
                    broadcastError();
                    savingFile = "";
                    if ((pendingFile != null)&&(pendingFile.length() > 0)) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }
    /**
     * Handles two kinds of load. A plain load, started by loadFile, is matched against currentFile
     * and loadingFile. A merge load, started by loadIfNotNotFound, carries MERGE_AND_DELETE.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.example.soundapp.AudioCacheLoader.broadcast.LOADED".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                if((fName != null)&&(fName.length() > 0)) {
                    // In a merge load of another file, the map stored under fName takes in the
                    // current items, becomes the current map, and is stored under currentFile. The
                    // fName entry is then dropped and the name marked not found, so
                    // loadIfNotNotFound skips it later. Example: with currentFile "b", a merge
                    // load of "a" leaves "b" holding a's items merged with b's, no "a" entry, and
                    // notfound_a set.
                    if(intent.getBooleanExtra("com.example.soundapp.extra.MERGE_AND_DELETE",false)) {
                        boolean deleteFile = false;
                        if ((fName != null) && (fName.length() > 0) && (!fName.equals(currentFile))) {
                            AudioCacheMap old_cache = getCache(fName);
                            if (old_cache != null) {
                                if(old_cache != null){
                                    old_cache.deleteCallback = deleteCallback;
                                    old_cache.listener = statusBroadcaster;
                                    if((old_cache != cache)&&(cache != null))
                                        old_cache.mergeFrom(cache);
                                    cache = old_cache;
                                    putCache(currentFile, cache);
                                }
                                // getFileStreamPath resolves fName in the app's private files
                                // directory. When that file exists, FileCheckTask runs on its path
                                // with a callback that ignores the result.
                                File file = getFileStreamPath(fName);
                                String mPath = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileCheckTask.FileCheckCallback mCallback = new FileCheckTask.FileCheckCallback() {
                                        @Override
                                        public void onChecked(boolean valid) {
                                        }
                                    };
                                    FileCheckTask mChecker = new FileCheckTask(mCallback);
                                    mChecker.execute(mPath);
                                }

                                setNotFound(AudioCacheService.this,fName);

                                // cleanup
                                if((fName != null)&&(fName.length() > 0)&&(caches != null))
                                    caches.remove(fName);
                                deleteFile = true;
                            }
                        }
                        // The change stamp makes the next saveIfChanged write the merged map under
                        // currentFile. LOADED is broadcast with the merged file's name.
                        if(deleteFile){
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fName);
                        }
                    }
                    else if(fName.equals(currentFile)) {
                        // A plain load of the current file adopts the stored map and, since
                        // adiForceLoad is true, merges a different in-memory map into it. A load
                        // that finishes after currentFile has changed is not adopted; only
                        // loadingFile is cleared.
                        switchToFile(fName,true);
                        if(fName.equals(pendingFile))
                            pendingFile = "";

                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fName);
                        loadingFile = "";
                    }
                    else if(fName.equals(loadingFile))
                        loadingFile = "";
                }
            }
            else if("com.example.soundapp.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                // Only the load in progress is reported as cancelled; a cancel for another name is
                // ignored.
                if((fName != null)&&(fName.equals(loadingFile))) {
                    broadcastCancelled(fName);
                    loadingFile = "";
                }
            }
            else if("com.example.soundapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                // A merge load that finds no file marks the name not found. A plain load of the
                // name in progress reports a generic error instead.
                if(intent.getBooleanExtra("com.example.soundapp.extra.MERGE_AND_DELETE",false)) {
                    setNotFound(AudioCacheService.this,fName);
                }
                else if((fName != null)&&(fName.equals(loadingFile))) {
                    broadcastError();
                    loadingFile = "";
                }
            }
            else if("com.example.soundapp.AudioCacheLoader.broadcast.ERROR".equals(action)){
                String fName = intent.getStringExtra("com.example.soundapp.extra.FILENAME");
                // Errors from merge loads are dropped without any broadcast.
                if (intent.getBooleanExtra("com.example.soundapp.extra.MERGE_AND_DELETE",false)){
                    ;
                }
                else if((fName != null)&&(fName.equals(loadingFile))) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }
    /**
     * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts for downloads
     * that finished under another cache file. Each result settles the pending entry and the count
     * while the key is still pending. SAVED also runs autoplay, and it broadcasts DOWNLOADED
     * whether or not the key was pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.example.soundapp.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.example.soundapp.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    String path = intent.getStringExtra("com.example.soundapp.extra.PATH");
                    if (intent.getBooleanExtra("com.example.soundapp.extra.AUTOPLAY", false)) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.example.soundapp.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try{
                                // A cancelled PendingIntent throws CanceledException. The
                                // exception is ignored, so a dead autoplay target does not stop
                                // the bookkeeping below.
                                autoPlayIntent.send();
                            }
                            catch (PendingIntent.CanceledException cex) {
                            }

                        }
                    }
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        broadcastDownloaded(key, path);

                        // When the last active download ends, the map is saved if it changed and
                        // the foreground notification is removed. The clamp at zero keeps the
                        // count from going negative when results outnumber starts.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }

                    } else
                        broadcastDownloaded(key, path);
                }
            }
            else if("com.example.soundapp.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.example.soundapp.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if("com.example.soundapp.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.example.soundapp.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Accepts a broadcast when it belongs to currentFile or the URL is in the current map. cache
     * is non-null here, because onCreate sets it before registering and onDestroy unregisters
     * before clearing it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fName = intent.getStringExtra("com.example.soundapp.extra.AUDIO_CACHE_FILENAME");
            // true when the broadcast belongs to the cache file in use
            boolean isCurrentFile = ((fName != null)&&(fName.equals(currentFile)));
            if("com.example.soundapp.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.example.soundapp.extra.FROM_URI");
                if ((url != null) && (url.length() > 0) && (isCurrentFile || (cache.contains(url)))) {
                    String path = intent.getStringExtra("com.example.soundapp.extra.TO_PATH");
                    // downloading -->
                    cache.setStatus(url, CacheItem.Status.DOWNLOADING);
                    // Adds the URL to pending again, which the set absorbs, so a download seen as
                    // DOWNLOADING is settled by its final result.
                    addPending(url);
                    Intent statusIntent = new Intent();
                    statusIntent.setAction("com.example.soundapp.AudioCache.broadcast.DOWNLOADING");
                    statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    statusIntent.putExtra("com.example.soundapp.extra.FROM_URI", url);
                    statusIntent.putExtra("com.example.soundapp.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(statusIntent);
                }
            }
            if("com.example.soundapp.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.example.soundapp.extra.FROM_URI");
                if ((url != null) && (url.length() > 0)) {
                    if (isCurrentFile || (cache.contains(url))) {
                        // downloaded -->
                        String path = intent.getStringExtra("com.example.soundapp.extra.TO_PATH");
                        // statusBroadcaster stamps these changes, so the saveIfChanged below sees
                        // them.
                        cache.setFlag(url, true);
                        cache.setStatus(url, CacheItem.Status.DOWNLOADED);
                        if (intent.getBooleanExtra("com.example.soundapp.extra.AUTOPLAY", false)) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.example.soundapp.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try{
                                    autoPlayIntent.send();
                                }
                                catch (PendingIntent.CanceledException cex) {
                                }
                            }
                        }

                        // The count drops when the download belongs to currentFile or was pending
                        // here, and only once even when both are true. The pending entry is
                        // removed either way.
                        boolean updateActiveCount = false;
                        if(isCurrentFile)
                            updateActiveCount = true;
                        if ((pendingDownloads != null) && (pendingDownloads.contains(url))) {
                            updateActiveCount = true;
                        }
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        broadcastDownloaded(url, path);
                        if(updateActiveCount) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // A download tagged with another cache file goes to AudioCacheUpdater with all
                    // original extras plus the file name, KEY and PATH. This happens even when the
                    // URL was also in the current map, and is skipped when the tag, URL or path is
                    // empty.
                    if(!isCurrentFile){
                        String mPath = intent.getStringExtra("com.example.soundapp.extra.TO_PATH");
                        if ((fName != null) && (!fName.isEmpty())
                            && (url != null) && (!url.isEmpty())
                            && (mPath != null) && (!mPath.isEmpty())) {
                            Intent updaterIntent = new Intent("com.example.soundapp.AudioCacheUpdater.action.SET_DOWNLOADED",null, getApplicationContext(), AudioCacheUpdater.class);
                            if(intent != null)
                                updaterIntent.putExtras(intent.getExtras());
                            updaterIntent.putExtra("com.example.soundapp.extra.AUDIO_CACHE_FILENAME", fName);
                            updaterIntent.putExtra("com.example.soundapp.extra.KEY", url);
                            updaterIntent.putExtra("com.example.soundapp.extra.PATH", mPath);
                            ContextCompat.startForegroundService(AudioCacheService.this,updaterIntent);
                        }
                    }
                }
            }
            else if("com.example.soundapp.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.example.soundapp.extra.FROM_URI");
                if((url != null)&&(url.length() > 0)){
                    if(isCurrentFile || (cache.contains(url))) {
                        long progress = intent.getLongExtra("com.example.soundapp.extra.PROGRESS_BYTES", 0);
                        long size = intent.getLongExtra("com.example.soundapp.extra.TOTAL_BYTES", 0);
                        String name = "";
                        String path = intent.getStringExtra("com.example.soundapp.extra.TO_PATH");
                        if(path != null){
                            // The display name is the text after the last slash or, failing that,
                            // the last backslash. "/music/a.mp3" gives "a.mp3", and a path with
                            // neither separator is used whole.
                            int pos = path.lastIndexOf('/');
                            if(pos < 0)
                                pos = path.lastIndexOf('\\');
                            if(pos >= 0)
                                name = path.substring(pos + 1);
                            else
                                name = path;
                        }
                        // setProgress takes ints, so the byte counts are narrowed by a cast.
                        // notify with the foreground id replaces the notification that
                        // showForegroundNotification posted.
                        Notification notification = getNotificationBuilder().setContentText(name).setProgress((int) size, (int) progress, false).build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            else if("com.example.soundapp.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.example.soundapp.extra.FROM_URI");
                if ((url != null) && (url.length() > 0)) {
                    if (isCurrentFile || (cache.contains(url))) {
                        // A cancelled download is marked CANCELLED and settled by the same count
                        // rules as DOWNLOADED. Nothing is broadcast besides the status change.
                        cache.setStatus(url, CacheItem.Status.CANCELLED);
                        boolean updateActiveCount = false;
                        if(isCurrentFile)
                            updateActiveCount = true;
                        if ((pendingDownloads != null) && (pendingDownloads.contains(url))) {
                            updateActiveCount = true;
                        }
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        if(updateActiveCount) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if("com.example.soundapp.FileDownloader.broadcast.ERROR".equals(action)) {
                // mark it, report it
                String url = intent.getStringExtra("com.example.soundapp.extra.FROM_URI");
                if ((url != null) && (url.length() > 0)) {
                    if (isCurrentFile || (cache.contains(url))) {
                        // The relayed ERROR carries only the message, not the URL. Without a
                        // message, broadcastError sends an empty FILE instead. The pending entry
                        // and the count are then settled as for DOWNLOADED.
                        cache.setStatus(url, CacheItem.Status.ERROR);
                        String error = intent.getStringExtra("com.example.soundapp.extra.ERROR_MESSAGE");
                        if((error != null)&&(error.length() > 0)) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.example.soundapp.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.example.soundapp.extra.ERROR_MESSAGE", error);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        }
                        else
                            broadcastError();
                        boolean updateActiveCount = false;
                        if (isCurrentFile)
                            updateActiveCount = true;
                        if ((pendingDownloads != null) && (pendingDownloads.contains(url))) {
                            updateActiveCount = true;
                        }
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        if (updateActiveCount) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

}
