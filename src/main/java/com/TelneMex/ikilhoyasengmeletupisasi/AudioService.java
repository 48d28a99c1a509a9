/*
 * A started, unbound service. Each PLAY intent resets one shared MediaPlayer onto the given path
 * and starts it, while the static setters replace the shared playlist.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;

/**
 * The app's player service. It plays the local file of a fetched track, and keeps the playlist
 * that the playlist managers last loaded or expanded as the one it plays from.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.example.soundapp.AudioService.action.PLAY";
    static final String EXTRA_PATH = "com.example.soundapp.extra.PATH";

    /**
     * Static and volatile, so a write made on any thread is seen by every instance and thread.
     */
    private static volatile Playlist playlist;
    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing.
        if (intent != null && ACTION_PLAY.equals(intent.getAction()))
            play(intent.getStringExtra(EXTRA_PATH));
        return START_NOT_STICKY;
    }

    private void play(String path) {
        if (player == null)
            player = new MediaPlayer();
        // reset returns the reused player to its idle state, so a new source can be set even while
        // a track plays.
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            // The toast names the path that failed to open, prepare or start.
            Toast.makeText(this, getString(R.string.unable_to_play, path), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
