/*
 * Tests the playlist manager services by sending them intents through Robolectric and waiting for
 * the broadcasts they send back, which a host collects into lists. Most tests drive one manager:
 * loading a saved, missing, stale or unreadable file; expanding a playlist and saving it, then
 * reading the result back; saving with nothing loaded; cancelling a load held open on a named
 * pipe; and reading the stored status. One test loops over six managers, building their action and
 * extra names from prefixes. The current playlist is static, so setUp clears it before each test.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** The playlist manager that the player screen drives, and the other five where they share its expand, started as the app starts them */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The manager most tests drive; request() uses it as the target class of explicit intents.
     */
    private static final Class<Audioplayer_1578999525_822b4c08e3_PlaylistManager> MANAGER =
            Audioplayer_1578999525_822b4c08e3_PlaylistManager.class;

    /** A playlist manager: its class, the prefixes of its actions and of its extras, and how a playlist becomes its current one */
    private record Manager(Class<?> type, String actions, String extras, Consumer<Playlist> makeCurrent) {}

    /**
     * Six managers. The loop test appends "action.EXPAND", "broadcast.ERROR", "FILES_RES_ID",
     * "STATUS" and similar suffixes straight onto these prefixes. The extra prefixes are written
     * out as literals, so if a manager's own extra names change, the test sends extras that
     * manager never reads.
     */
    private static final Manager[] MANAGERS = {
            new Manager(PlaylistManager.class, PlaylistManager.getActionPrefix(),
                    "com.TelneMex.ikilhoyasengmeletupisasi.PlaylistManager.extra.", PlaylistManager::setLoadedPlaylist),
            new Manager(AudioplayerPlaylistManager.class, AudioplayerPlaylistManager.getActionPrefix(),
                    "com.SampleMaker.ikilhoyasengmeletupisasi.PlaylistManager.extra.", AudioplayerPlaylistManager::setLoadedPlaylist),
            new Manager(Audioplayer_1578999428_75fd1ac866_PlaylistManager.class, Audioplayer_1578999428_75fd1ac866_PlaylistManager.getActionPrefix(),
                    "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.", Audioplayer_1578999428_75fd1ac866_PlaylistManager::setCurrentPlaylist),
            new Manager(MANAGER, Audioplayer_1578999525_822b4c08e3_PlaylistManager.getPackagePrefix(),
                    "com.SampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.", Audioplayer_1578999525_822b4c08e3_PlaylistManager::setCurrentPlaylist),
            new Manager(Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager.class, Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager.getPrefix(),
                    "com.example.ikilhoyasengmeletupisasi.PlaylistManager.extra.", Audioplayer_1578999605_cd7b7d6f5e_PlaylistManager::setCurrentPlaylist),
            new Manager(Audioplayer_1578999758_0478025b27_PlaylistManager.class, Audioplayer_1578999758_0478025b27_PlaylistManager.getActionPrefix(),
                    "com.ExampleDev.ikilhoyasengmeletupisasi.PlaylistManager.extra.", Audioplayer_1578999758_0478025b27_PlaylistManager::setSharedPlaylist),
    };

    /**
     * Rebuilt in setUp, so each test gets a fresh host whose app context starts services and
     * receives broadcasts.
     */
    private Host host;
    /**
     * Grows across every run() in one test, so run() only searches the entries added after its own
     * request starts.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // Registering the five broadcast actions here means every test of the main manager can
        // search this one list.
        host = new Host();
        host.collect(broadcasts, Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED,
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_SAVED,
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_ERROR);
        // The current playlist is static and outlives a test. For example, the expand test leaves
        // "grown" current, which would otherwise change what a later save or load sees.
        Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(null);
    }

    private Intent request(String action) {
        // An explicit intent with no data URI; callers add the extras each action reads.
        return new Intent(action, null, host.app, MANAGER);
    }

    /** Starts the request and waits for the broadcast it ends with */
    private Intent run(Intent request, String broadcast) {
        // Remembers where this request's broadcasts start. In the not-loaded test, the stale run
        // starts with the missing run's NOT_LOADED already in the list (seen = 1), and this keeps
        // it from matching that one.
        int seen = broadcasts.size();
        host.app.startService(request);
        host.runUntil(() -> broadcasts.subList(seen, broadcasts.size()).stream().anyMatch(b -> broadcast.equals(b.getAction())));
        // Applies the same filter the wait used. If the wait ends with no match, get() throws
        // NoSuchElementException and the test fails.
        return broadcasts.subList(seen, broadcasts.size()).stream().filter(b -> broadcast.equals(b.getAction())).findFirst().get();
    }

    private static Playlist playlist(String id, int tracks) {
        // The title is always "Title of " plus the id.
        Playlist playlist = new Playlist(id, "Title of " + id);
        for (int i = 0; i < tracks; i++)
            playlist.tracks.add(new AudioItem("Track " + i, "About " + i, "http://localhost/" + i + ".mp3", "audio/mpeg"));
        return playlist;
    }

    @Test
    public void loadOfSavedPlaylistBroadcastsItsIdAndMakesItCurrent() throws Exception {
        // Writes through the playlist's own file format into the app's file storage, which is
        // where the load reads.
        new Playlist.PlaylistFile(playlist("saved", 2)).write(host.app, "saved.playlist");

        Intent loaded = run(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(host.app, "saved.playlist"),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);

        // The broadcast carries the id stored inside the playlist ("saved"), not the file name.
        assertEquals("saved", loaded.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_PLAYLIST_ID));
        Playlist current = Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist();
        assertEquals("Title of saved", current.title);
        assertEquals("http://localhost/1.mp3", current.tracks.get(1).location);
        // A completed load leaves FRESH as the stored status.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(host.app));
    }

    @Test
    public void loadOfMissingStaleOrUnreadableFileIsNotLoaded() throws Exception {
        Intent missing = run(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(host.app, "missing.playlist"),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        // No file by that name exists yet, so the status is NOT_FOUND.
        assertEquals("NOT_FOUND", missing.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_STATUS));

        new Playlist.PlaylistFile(playlist("old", 1)).write(host.app, "old.playlist");
        // Sleeps 20 ms so the file is older than the 10 ms maximum age sent below.
        Thread.sleep(20);
        // Built by hand because the maximum age, a long extra, is not set by the createLoadIntent
        // calls used here.
        Intent stale = run(request(Audioplayer_1578999525_822b4c08e3_PlaylistManager.ACTION_LOAD)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILENAME, "old.playlist")
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("STALE", stale.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_STATUS));

        // The file exists and has no age limit, but its bytes are not a playlist, so only parsing
        // can fail.
        try (FileOutputStream other = host.app.openFileOutput("other.playlist", Context.MODE_PRIVATE)) {
            other.write("not a playlist".getBytes());
        }
        Intent unreadable = run(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(host.app, "other.playlist"),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("ERROR_LOADING", unreadable.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void expandWithSampleArraysSavesWhatALaterLoadReadsBack() {
        // Has no tracks, so after expanding, its tracks are exactly the sample arrays in order;
        // the author only survives if the save writes it.
        Playlist empty = new Playlist("grown", "Grown");
        empty.author = "Someone";
        Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(empty);

        // With EXTRA_SAVE_AFTER_EXPANDING and a file name, the expand also writes
        // "grown.playlist".
        Intent expanded = run(request(Audioplayer_1578999525_822b4c08e3_PlaylistManager.ACTION_EXPAND)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILES_RES_ID, R.array.sample_files)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.sample_titles)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.sample_descriptions)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.sample_track_types)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILENAME, "grown.playlist")
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        assertEquals("grown", expanded.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_PLAYLIST_ID));
        // The save can still be running when EXPANDED arrives, so the test waits for SAVED before
        // loading the file.
        host.runUntil(() -> Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);

        // Clearing the current playlist means the following assertions read what the load took
        // from the file, not the object kept in memory.
        Audioplayer_1578999525_822b4c08e3_PlaylistManager.setCurrentPlaylist(null);
        run(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(host.app, "grown.playlist"),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        Playlist loaded = Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist();
        assertEquals("Someone", loaded.author);
        assertArrayEquals(host.app.getResources().getStringArray(R.array.sample_files),
                loaded.tracks.stream().map(t -> t.location).toArray());
        assertArrayEquals(host.app.getResources().getStringArray(R.array.sample_titles),
                loaded.tracks.stream().map(t -> t.title).toArray());
    }

    @Test
    public void everyManagerHandsTheExpandedPlaylistOnAndEndsAnExpandAfterACancelOnce() {
        // Number of sample files, which is the track count expected after expanding an empty
        // playlist.
        int samples = host.app.getResources().getStringArray(R.array.sample_files).length;
        for (Manager manager : MANAGERS) {
            String name = manager.type().getSimpleName();
            // A new list per manager. Lists from earlier managers stay registered but are not read
            // again.
            List<Intent> answers = new ArrayList<>();
            host.collect(answers, manager.actions() + "broadcast.PLAYLIST_EXPANDED", manager.actions() + "broadcast.ERROR");
            // Each manager starts from a zero-track playlist, set through that manager's own
            // setter.
            manager.makeCurrent().accept(playlist("small", 0));
            // No file name and no save flag, so this expand does not save.
            Intent expand = new Intent(manager.actions() + "action.EXPAND", null, host.app, manager.type())
                    .putExtra(manager.extras() + "FILES_RES_ID", R.array.sample_files)
                    .putExtra(manager.extras() + "TITLES_RES_ID", R.array.sample_titles)
                    .putExtra(manager.extras() + "DESCRIPTIONS_RES_ID", R.array.sample_descriptions)
                    .putExtra(manager.extras() + "TRACK_TYPES_RES_ID", R.array.sample_track_types);

            host.app.startService(expand);
            host.runUntil(() -> !answers.isEmpty());
            assertEquals(name, manager.actions() + "broadcast.PLAYLIST_EXPANDED", answers.get(0).getAction());
            // Reads AudioService's static "playlist" field by reflection. Its size shows that the
            // manager handed the expanded playlist on to the audio service.
            Playlist played = ReflectionHelpers.getStaticField(AudioService.class, "playlist");
            assertEquals(name, samples, played.tracks.size());

            // After the cancel, the expand ends once; a save with no file name ends the queue
            answers.clear();
            // All three requests are queued before waiting, so they reach the manager in this
            // order.
            host.app.startService(new Intent(manager.actions() + "action.CANCEL", null, host.app, manager.type()));
            host.app.startService(expand);
            // Has no file name extra, so it ends in ERROR_SAVING and gives the wait a last
            // broadcast to stop on.
            host.app.startService(new Intent(manager.actions() + "action.SAVE", null, host.app, manager.type()));
            host.runUntil(() -> answers.stream().anyMatch(a -> "ERROR_SAVING".equals(a.getStringExtra(manager.extras() + "STATUS"))));
            // Compares the whole list, so an extra PLAYLIST_EXPANDED, or a second answer from the
            // expand, would fail it.
            assertEquals(name, List.of("CANCELLED_EXPANDING", "ERROR_SAVING"),
                    answers.stream().map(a -> a.getStringExtra(manager.extras() + "STATUS")).collect(Collectors.toList()));
        }
    }

    @Test
    public void saveWithNothingLoadedEndsInErrorSaving() {
        // setUp cleared the current playlist, so there is nothing to save even though a file name
        // is given.
        Intent error = run(request(Audioplayer_1578999525_822b4c08e3_PlaylistManager.ACTION_SAVE)
                        .putExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_FILENAME, "nothing.playlist"),
                Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_ERROR);

        assertEquals("ERROR_SAVING", error.getStringExtra(Audioplayer_1578999525_822b4c08e3_PlaylistManager.EXTRA_STATUS));
        // Checks that the failed save creates no file.
        assertFalse(host.app.getFileStreamPath("nothing.playlist").exists());
    }

    @Test
    public void cancelDuringLoadEndsCancelledLoading() throws Exception {
        // The load waits on a named pipe until the test writes the playlist into it.
        File pipe = host.app.getFileStreamPath("slow.playlist");
        // mkfifo needs the files directory to exist, and nothing has created it yet in a fresh
        // test.
        pipe.getParentFile().mkdirs();
        // Runs the system mkfifo command and requires exit code 0, so this test needs a host where
        // that command exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // Writes a real playlist to a second file only to get valid bytes to push through the pipe
        // later.
        new Playlist.PlaylistFile(playlist("slow", 1)).write(host.app, "copy.playlist");
        byte[] content = Files.readAllBytes(host.app.getFileStreamPath("copy.playlist").toPath());

        // Opening the pipe for reading blocks until a writer opens it, which keeps this load
        // running.
        host.app.startService(Audioplayer_1578999525_822b4c08e3_PlaylistManager.createLoadIntent(host.app, "slow.playlist"));
        // Waits for the LOADING status so the cancel arrives while a load is in progress.
        host.runUntil(() -> Audioplayer_1578999525_822b4c08e3_PlaylistManager.isLoading(host.app));
        host.app.startService(request(Audioplayer_1578999525_822b4c08e3_PlaylistManager.ACTION_CANCEL));
        // Lets the cancel request be handled before the pipe is written.
        host.runStartedServices();
        // Opening the pipe for writing and sending valid content lets the blocked read finish, so
        // the load ends by its own path.
        try (FileOutputStream writer = new FileOutputStream(pipe)) {
            writer.write(content);
        }

        host.runUntil(() -> broadcasts.stream().anyMatch(
                b -> Audioplayer_1578999525_822b4c08e3_PlaylistManager.BROADCAST_ERROR.equals(b.getAction())));
        // Even with valid content, the cancelled load stores CANCELLED_LOADING and leaves no
        // current playlist.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audioplayer_1578999525_822b4c08e3_PlaylistManager.readStatus(host.app));
        assertEquals(null, Audioplayer_1578999525_822b4c08e3_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void statusReadersReadTheStoredStatus() {
        // Each row of expected holds isLoading, isSaving and isExpanding for the stored value at
        // the same index: EXPANDING makes all three true, and SAVED makes none true.
        String[] stored = {"LOADING", "SAVING", "EXPANDING", "SAVED"};
        boolean[][] expected = {{true, false, false}, {false, true, false}, {true, true, true}, {false, false, false}};
        for (int i = 0; i < stored.length; i++) {
            // Writes the status string straight into the preferences named PACKAGE_NAME under the
            // key "STATUS". commit() writes synchronously, so the readers below see it at once.
            host.app.getSharedPreferences(Audioplayer_1578999525_822b4c08e3_PlaylistManager.PACKAGE_NAME, Context.MODE_PRIVATE)
                    .edit().putString("STATUS", stored[i]).commit();
            assertArrayEquals(stored[i], expected[i], new boolean[]{
                    Audioplayer_1578999525_822b4c08e3_PlaylistManager.isLoading(host.app),
                    Audioplayer_1578999525_822b4c08e3_PlaylistManager.isSaving(host.app),
                    Audioplayer_1578999525_822b4c08e3_PlaylistManager.isExpanding(host.app)});
        }
    }
}
