/*
 * Tests the player screen class and its subclasses through Host. Each test writes a three-track
 * playlist named after the screen class, launches that screen and waits until its list shows three
 * rows. Taps and long presses on rows drive playback and the info dialog, and helpers then wait on
 * the host's run record, the AudioService's media player, the latest alert dialog or the latest
 * toast. The tracks come from one loopback server: a file with an ID3v1 tag, a file of zero bytes
 * and a url answering 404. The last test checks the grid layout manager's column count by itself.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The player screens, launched as the start launches them, with tracks served over loopback */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * 4096 bytes, all zero except the tag written into the last 128 in setUp.
     */
    private static final byte[] TAGGED = new byte[4096];

    private Host host;
    private String tagged;
    private String plain;
    private String missing;

    @Before
    public void setUp() throws Exception {
        // An ID3v1 tag in the last 128 bytes: "TAG", then title, artist and album of 30 bytes, year of 4
        String[] fields = {"TAG", "Tag Title", "Some Artist", "Some Album", "2019"};
        // Each field's offset from the start of the tag; "Some Artist" goes to 4096 - 128 + 33 =
        // 4001.
        int[] offsets = {0, 3, 33, 63, 93};
        for (int i = 0; i < fields.length; i++) {
            byte[] text = fields[i].getBytes(StandardCharsets.ISO_8859_1);
            // Text shorter than its field leaves trailing zero bytes, which end the field when it
            // is read back.
            System.arraycopy(text, 0, TAGGED, TAGGED.length - 128 + offsets[i], text.length);
        }
        host = new Host();
        tagged = host.serve("/tagged.mp3", "audio/mpeg", TAGGED);
        // Same length but with no "TAG", so reading its tags finds none.
        plain = host.serve("/plain.mp3", "audio/mpeg", new byte[4096]);
        missing = host.serve("/missing.mp3", "audio/mpeg", null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private <T extends Audioplayer_1578999525_822b4c08e3> T launch(Class<T> screen) throws Exception {
        Playlist playlist = new Playlist("served", "Served");
        playlist.tracks.add(new AudioItem("Tagged", "With a tag", tagged, "audio/mpeg"));
        playlist.tracks.add(new AudioItem("Plain", "Without a tag", plain, "audio/mpeg"));
        playlist.tracks.add(new AudioItem("Missing", "Not on the server", missing, "audio/mpeg"));
        // The file is named after the screen's simple class name, so each screen class reads its
        // own playlist; it must exist before the activity is built.
        new Playlist.PlaylistFile(playlist).write(host.app, screen.getSimpleName() + ".playlist");
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Three rows, one for each track.
        host.runUntil(() -> Host.rows(activity).size() == 3);
        return activity;
    }

    private static void tap(Audioplayer_1578999525_822b4c08e3 screen, int row) {
        // The row is reached by child index, so it must be laid out as a child of the list.
        Host.list(screen).getChildAt(row).performClick();
    }

    private static void longPress(Audioplayer_1578999525_822b4c08e3 screen, int row) {
        Host.list(screen).getChildAt(row).performLongClick();
    }

    /** Waits for dialog 2 of the track, and gives its title and lines */
    private String[] awaitInfoDialog(String title) {
        // The dialog must be showing and carry this title, so an older dialog still held as latest
        // does not end the wait.
        host.runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return (dialog != null) && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
        });
        // Returns the title and the whole message text; callers look for lines within it.
        return new String[]{title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()};
    }

    /** Plays the track and gives the path the player was handed */
    private String play(Audioplayer_1578999525_822b4c08e3 screen, int row) {
        // AudioService runs counted before the tap; one more run means the tap has reached the
        // player.
        int plays = host.count(AudioService.class);
        tap(screen, row);
        host.runUntil(() -> host.count(AudioService.class) > plays);
        // The newest run intent is the play request, and its path extra is what the player was
        // handed.
        String path = host.ran.get(host.ran.size() - 1).getStringExtra(AudioService.EXTRA_PATH);
        MediaPlayer player = host.service(AudioService.class).player;
        // The player must hold that path as its data source and be started.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return path;
    }

    private void awaitToast(String text) {
        host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsThePlaylistTitles() throws Exception {
        assertEquals(Arrays.asList("Tagged", "Plain", "Missing"), Host.rows(launch(Audioplayer_1578999525_822b4c08e3.class)));
    }

    @Test
    public void withNoPlaylistFileListsAndSavesTheSamples() {
        // No playlist is written here, so the screen lists the samples.
        Audioplayer_1578999525_822b4c08e3 screen = Robolectric.buildActivity(Audioplayer_1578999525_822b4c08e3.class).setup().get();

        // Waits for both the rows and the playlist file saved under the class name.
        host.runUntil(() -> !Host.rows(screen).isEmpty()
                && host.app.getFileStreamPath("Audioplayer_1578999525_822b4c08e3.playlist").exists());
        assertEquals(Arrays.asList(host.app.getResources().getStringArray(R.array.sample_titles)), Host.rows(screen));
    }

    @Test
    public void tapPlaysTheDownloadedFileThenTheCachedOne() throws Exception {
        Audioplayer_1578999525_822b4c08e3 screen = launch(Audioplayer_1578999525_822b4c08e3.class);

        String path = play(screen, 0);
        // The first play downloads the track, so the file holds the served bytes.
        assertArrayEquals(TAGGED, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, play(screen, 0));
        // The second play gives the same path, and one FileDownloader run shows it came from the
        // cache.
        assertEquals(1, host.count(FileDownloader.class));
    }

    @Test
    public void longPressShowsTheTagsOrTheTitleAndUrlOrTellsItCannot() throws Exception {
        Audioplayer_1578999525_822b4c08e3 screen = launch(Audioplayer_1578999525_822b4c08e3.class);
        String path = play(screen, 0);

        // The first track was played, so its file is local and its tags are shown.
        longPress(screen, 0);
        String lines = awaitInfoDialog("Tagged")[1];
        for (String tag : new String[]{"Some Artist", "Some Album", "2019"})
            assertTrue(lines, lines.contains(tag));

        longPress(screen, 1);
        // The plain track has not been played yet, so its info holds its url.
        assertTrue(awaitInfoDialog("Plain")[1].contains(plain));
        // Dialog 2 is dismissed so the next long press shows a fresh one.
        screen.dismissDialog(2);
        play(screen, 1);
        longPress(screen, 1);
        // Once played, the plain file exists but has no tag, so the tag lines are empty.
        assertTrue(awaitInfoDialog("Plain")[1].startsWith("Artist: \nAlbum: \nYear: \n"));

        // With the cached file deleted, the info cannot be read and a toast is shown instead.
        assertTrue(new File(path).delete());
        longPress(screen, 0);
        awaitToast(host.app.getString(R.string.unable_to_get_track_info));
    }

    @Test
    public void failedFetchToastsWhy() throws Exception {
        Audioplayer_1578999525_822b4c08e3 screen = launch(Audioplayer_1578999525_822b4c08e3.class);

        tap(screen, 2);
        // Row 2 is the url answering 404; the server's answer reaches a toast.
        awaitToast("Server answered 404 Not Found");

        // With no network, tapping the plain track, not yet cached here, toasts no_network.
        host.setConnected(false);
        tap(screen, 1);
        awaitToast(host.app.getString(R.string.no_network));
    }

    @Test
    public void otherScreensShowTheirOwnInfoDialog() throws Exception {
        List<Class<? extends Audioplayer_1578999525_822b4c08e3>> screens = Arrays.asList(AudioPlayerActivity.class,
                AudioplayerActivity.class, Audioplayer_1578999605_cd7b7d6f5e.class, Audioplayer_1578999701_02120acec9.class);
        for (Class<? extends Audioplayer_1578999525_822b4c08e3> screenClass : screens) {
            Audioplayer_1578999525_822b4c08e3 screen = launch(screenClass);
            longPress(screen, 1);
            // AudioplayerActivity ends its info with the item's subtitle, the other screens with
            // the url.
            String lastLine = (screenClass == AudioplayerActivity.class) ? "Without a tag" : plain;
            assertTrue(screenClass.getSimpleName(), awaitInfoDialog("Plain")[1].endsWith(lastLine));
            screen.dismissDialog(2);
            if (screenClass == Audioplayer_1578999605_cd7b7d6f5e.class) {
                // This screen titles the dialog with the item's title and lists the tag's title
                play(screen, 0);
                longPress(screen, 0);
                assertEquals("Title: Tag Title\nArtist: Some Artist\nAlbum: Some Album\nComment: \n" + tagged,
                        awaitInfoDialog("Tagged")[1]);
                screen.dismissDialog(2);
            }
        }
    }

    @Test
    public void gridPicksTheColumnCountClosestToThePreferredWidthWhenAutoColumnsAreOn() {
        Context app = host.app;
        // Wraps the app context so R.bool.auto_columns reads false while other booleans come from
        // the real resources.
        Context autoOff = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return (id != R.bool.auto_columns) && super.getBoolean(id);
                    }
                };
            }
        };
        // Three times the preferred width, so auto columns should give 3.
        int width = DisplayUtils.getPreferredGridWidth(app) * 3;
        for (Context context : new Context[]{app, autoOff}) {
            RecyclerView view = new RecyclerView(context);
            // The view is laid out at that width so the manager can read it when attached.
            view.layout(0, 0, width, 100);
            ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 1);
            // Attached again, it starts from the preferred count once more
            for (int attach = 0; attach < 2; attach++) {
                manager.onAttachedToWindow(view);
                // With auto columns on the count is 3; off, the initial span count of 1 is kept.
                assertEquals((context == app) ? 3 : 1, manager.getSpanCount());
            }
        }
    }
}
