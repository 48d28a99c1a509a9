/*
 * Tests the audio cache service through Host. Each test serves bytes over loopback, calls the
 * service's methods directly, then lets host.runUntil drive started services and the main looper
 * until a local broadcast or an item status shows the outcome. Broadcasts of six actions are
 * gathered into one list in setUp, and the helpers pick from it by action and extra value. Several
 * tests count how often a worker service class ran with host.count, to show work was or was not
 * repeated. The last test uses the cache map alone, with no service.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The audio cache service, created and bound as the app does, with the services it starts run by the host */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action and extra names are built by appending a suffix such as DOWNLOADED or FROM_URI to
     * these prefixes.
     */
    private static final String BROADCAST = "com.example.soundapp.AudioCache.broadcast.";
    private static final String EXTRA = "com.example.soundapp.extra.";
    /**
     * At 20000 bytes the body is longer than the 8192 bytes Host.serve sends before a gate, so a
     * gated download stalls with 11808 bytes still to come.
     */
    private static final byte[] SOUND = new byte[20000];

    private Host host;
    private AudioCacheService cache;
    /**
     * Filled in arrival order by the receivers registered in setUp; only changeFile empties it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        host = new Host();
        // The host has already created the service and handed over its binder, so tests call its
        // methods on this instance.
        cache = host.cacheService;
        // One receiver for all six actions, so every broadcast lands in the same list.
        for (String name : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"})
            host.collect(broadcasts, BROADCAST + name);
        // The cast wraps, so byte 300 holds 44; the non-zero pattern lets a byte comparison tell a
        // full copy from an empty or cut-off file.
        for (int i = 0; i < SOUND.length; i++)
            SOUND[i] = (byte) i;
    }

    @After
    public void tearDown() {
        // Stops the loopback server so its port and threads do not outlive the test.
        host.stop();
    }

    /** Waits for the broadcast whose extra has the value */
    private Intent await(String name, String extra, String value) {
        // Both action and extra value must match, so a broadcast for another url or file does not
        // end the wait.
        host.runUntil(() -> broadcasts.stream().anyMatch(b -> (BROADCAST + name).equals(b.getAction())
                && value.equals(b.getStringExtra(EXTRA + extra))));
        // reduce((a, b) -> b) keeps the last broadcast of that action, which is the newest one
        // received.
        return broadcasts.stream().filter(b -> (BROADCAST + name).equals(b.getAction())).reduce((a, b) -> b).get();
    }

    private String download(String url) {
        // download returns true once it accepts the request; the file arrives later, so the path
        // is read from the DOWNLOADED broadcast for this url.
        assertTrue(cache.download(url, false, false, null));
        return await("DOWNLOADED", "FROM_URI", url).getStringExtra(EXTRA + "TO_PATH");
    }

    /** Changes the file and waits until its load has answered */
    private void changeFile(String fileName) {
        // Clearing first keeps an ERROR or LOADED from an earlier step from ending the wait at
        // once.
        broadcasts.clear();
        cache.changeFile(fileName);
        // Either answer ends the wait, so the helper works whether or not the file already exists.
        host.runUntil(() -> broadcasts.stream().anyMatch(b -> (BROADCAST + "ERROR").equals(b.getAction())
                || (BROADCAST + "LOADED").equals(b.getAction())));
    }

    @Test
    public void downloadBringsTheFileToTheCachePath() throws Exception {
        String url = host.serve("/song.mp3", "audio/mpeg", SOUND);

        String path = download(url);

        // The whole 20000-byte body must be on disk, not only a first chunk.
        assertArrayEquals(SOUND, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, cache.getItemPath(url));
        assertTrue(path.startsWith(cache.getCacheDirectory()));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(url).status);
    }

    @Test
    public void askingAgainAnswersAlreadyInCache() throws Exception {
        String url = host.serve("/again.mp3", "audio/mpeg", SOUND);
        String path = download(url);

        // A second request for the same url is accepted again and answered from the cache.
        assertTrue(cache.download(url, false, false, null));

        assertEquals(path, await("ALREADY_IN_CACHE", "FROM_URI", url).getStringExtra(EXTRA + "TO_PATH"));
        // One FileDownloader run across both requests shows the second request fetched nothing.
        assertEquals(1, host.count(FileDownloader.class));
    }

    @Test
    public void errorResponseMarksTheItemError() throws Exception {
        // A null body makes the server answer 404; the second url returns bytes with an HTML
        // content type.
        String missing = host.serve("/missing.mp3", "audio/mpeg", null);
        String page = host.serve("/page.mp3", "text/html; charset=utf-8", SOUND);

        assertTrue(cache.download(missing, false, false, null));
        host.runUntil(() -> cache.getCacheItem(missing).status == CacheItem.Status.ERROR);
        await("ERROR", "ERROR_MESSAGE", "Server answered 404 Not Found");

        assertTrue(cache.download(page, false, false, null));
        host.runUntil(() -> cache.getCacheItem(page).status == CacheItem.Status.ERROR);
        await("ERROR", "ERROR_MESSAGE", "Not an audio file: text/html; charset=utf-8");
        // The body rejected for its type leaves no file at the item's path.
        assertFalse(new File(cache.getItemPath(page)).exists());
    }

    @Test
    public void withNoNetworkDownloadReturnsFalse() throws Exception {
        // No active network info is reported from here on.
        host.setConnected(false);

        assertFalse(cache.download(host.serve("/offline.mp3", "audio/mpeg", SOUND), false, false, null));
        // Runs anything that was started, so the zero count below means nothing was started, not
        // merely not yet run.
        host.runStartedServices();
        assertEquals(0, host.count(FileDownloader.class));
        assertNull(shadowOf(cache).getLastForegroundNotification());
    }

    @Test
    public void cancelDownloadEndsARunningDownloadCancelled() throws Exception {
        // The gate holds the download after its first 8192 bytes, so the item stays DOWNLOADING
        // while it is cancelled.
        CountDownLatch gate = new CountDownLatch(1);
        String url = host.serve("/long.mp3", "audio/mpeg", SOUND, gate);
        assertTrue(cache.download(url, false, false, null));
        host.runUntil(() -> cache.getCacheItem(url).status == CacheItem.Status.DOWNLOADING);

        cache.cancelDownload(url);
        // Services started by the cancel run before the gate opens, so the cancel is handled while
        // the download is still held.
        host.runStartedServices();
        gate.countDown();

        host.runUntil(() -> cache.getCacheItem(url).status == CacheItem.Status.CANCELLED);
        // A cancelled download leaves no partial file behind.
        assertFalse(new File(cache.getItemPath(url)).exists());
    }

    @Test
    public void deleteFileRemovesTheFileAndBroadcastsDeleted() throws Exception {
        String url = host.serve("/old.mp3", "audio/mpeg", SOUND);
        String path = download(url);

        // deleteFile answers at once; the removal itself is confirmed by the DELETED broadcast.
        assertTrue(cache.deleteFile(url));

        assertEquals(path, await("DELETED", "FROM_URI", url).getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasItem(url));
    }

    @Test
    public void deleteAnsweredAfterTheServiceIsDestroyedIsStillBroadcast() throws Exception {
        String url = host.serve("/last.mp3", "audio/mpeg", SOUND);
        String path = download(url);
        assertTrue(cache.deleteFile(url));

        // The service is destroyed before the answer is awaited, so the broadcast must still come
        // afterwards.
        cache.onDestroy();

        assertEquals(path, await("DELETED", "FROM_URI", url).getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
    }

    @Test
    public void changeMadeWhileASaveRunsIsSavedNextTime() throws Exception {
        changeFile("busy.cache");
        cache.setItemStatus("http://localhost/first.mp3", CacheItem.Status.DOWNLOADED);
        // A SAVE_CACHE request flagged ONLY_IF_CHANGED, handed straight to onStartCommand so the
        // save begins without going through the host.
        Intent saveIfChanged = new Intent("com.example.soundapp.AudioCache.action.SAVE_CACHE", null, host.app, AudioCacheService.class)
                .putExtra(EXTRA + "ONLY_IF_CHANGED", true);
        cache.onStartCommand(saveIfChanged, 0, 1);
        // The short sleep lets the save start before the second change, which is meant to land
        // while it runs.
        Thread.sleep(5);
        cache.setItemStatus("http://localhost/second.mp3", CacheItem.Status.DOWNLOADED);
        await("SAVED", "FILENAME", "busy.cache");

        cache.onStartCommand(saveIfChanged, 0, 2);
        host.runStartedServices();
        // Each save runs as an AudioCacheSaver; a count of two shows the second only-if-changed
        // request still found the mid-save change to write.
        assertEquals(2, host.count(AudioCacheSaver.class));
    }

    @Test
    public void changeFileSavesTheOldMapThatLoadCacheReadsBack() {
        String url = "http://localhost/kept.mp3";
        changeFile("first.cache");
        cache.setItemStatus(url, CacheItem.Status.DOWNLOADED);
        cache.setItemFlag(url, true);

        // Switching files saves the old map under first.cache, which the SAVED broadcast confirms.
        changeFile("second.cache");
        await("SAVED", "FILENAME", "first.cache");
        cache.changeFile("first.cache");
        // The map object held before loading; assertNotSame later shows LOAD_CACHE replaced it
        // with one read from disk.
        AudioCacheMap before = AudioCacheService.getCache("first.cache");
        host.app.startService(new Intent("com.example.soundapp.AudioCache.action.LOAD_CACHE", null, host.app, AudioCacheService.class));

        await("LOADED", "FILENAME", "first.cache");
        assertNotSame(before, AudioCacheService.getCache("first.cache"));
        // The url marked DOWNLOADED before the switch is found in the reloaded map.
        assertTrue(AudioCacheService.getCache("first.cache").hasFile(url));
    }

    @Test
    public void loadIfNotNotFoundMergesAnotherFileAndMarksItNotFound() throws Exception {
        // Writes a cache file by hand with one downloaded item, its path and flag set, to be
        // merged into the current one.
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setStatus("http://localhost/other.mp3", CacheItem.Status.DOWNLOADED);
        other.setPath("http://localhost/other.mp3", "/sdcard/other.mp3");
        other.setFlag("http://localhost/other.mp3", true);
        try (OutputStream stream = host.app.openFileOutput("other.cache", Context.MODE_PRIVATE)) {
            other.write(stream);
        }
        changeFile("main.cache");

        // main.cache stays current; other.cache is read and merged into it.
        cache.loadIfNotNotFound("other.cache");

        await("LOADED", "FILENAME", "other.cache");
        assertTrue(cache.hasItem("http://localhost/other.mp3"));
        assertEquals("/sdcard/other.mp3", cache.getItemPath("http://localhost/other.mp3"));
        // After the merge the loaded file is removed; the wait lasts until it is gone.
        host.runUntil(() -> !host.app.getFileStreamPath("other.cache").exists());
        int loads = host.count(AudioCacheLoader.class);
        cache.loadIfNotNotFound("other.cache");
        host.runStartedServices();
        // An unchanged AudioCacheLoader count shows the second call, made with the file gone,
        // started no new load.
        assertEquals(loads, host.count(AudioCacheLoader.class));
    }

    @Test
    public void downloadFinishedForAnotherFileReachesItThroughTheUpdater() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        String url = host.serve("/late.mp3", "audio/mpeg", SOUND, gate);
        changeFile("one.cache");
        assertTrue(cache.download(url, false, false, null));
        host.runUntil(() -> cache.getCacheItem(url).status == CacheItem.Status.DOWNLOADING);
        // The download began under one.cache and is held at the gate while the service switches to
        // two.cache.
        changeFile("two.cache");

        gate.countDown();

        String path = await("DOWNLOADED", "FROM_URI", url).getStringExtra(EXTRA + "TO_PATH");
        // One AudioCacheUpdater run carries the finished download into one.cache instead of the
        // current map.
        assertEquals(1, host.count(AudioCacheUpdater.class));
        assertFalse(cache.hasItem(url));
        // Reads one.cache straight from app storage to check the item and its path were written
        // there.
        AudioCacheMap stored = new AudioCacheMap(10, null);
        try (InputStream stream = new FileInputStream(host.app.getFileStreamPath("one.cache"))) {
            stored.read(stream);
        }
        assertTrue(stored.hasFile(url));
        assertEquals(path, stored.getPath(url));
        assertArrayEquals(SOUND, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void mapDropsItsEldestItemAndFilePastItsSize() throws Exception {
        List<String> deleted = new ArrayList<>();
        // A map of size 2 whose listener records url and success for each item it drops.
        AudioCacheMap map = new AudioCacheMap(2, (url, path, success) -> deleted.add(url + " " + success));
        File first = File.createTempFile("first", ".mp3");
        for (String url : new String[]{"http://localhost/1", "http://localhost/2", "http://localhost/3"}) {
            map.setStatus(url, CacheItem.Status.DOWNLOADED);
            // Only the first url gets a real file; the others get an empty path.
            map.setPath(url, url.endsWith("1") ? first.getPath() : "");
        }

        // Adding the third item evicts the first; its file is deleted and the listener is called
        // once for it with true.
        assertFalse(map.contains("http://localhost/1"));
        assertTrue(map.contains("http://localhost/3"));
        assertFalse(first.exists());
        assertEquals(List.of("http://localhost/1 true"), deleted);
    }
}
