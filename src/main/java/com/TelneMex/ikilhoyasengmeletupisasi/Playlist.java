package com.TelneMex.ikilhoyasengmeletupisasi;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/** A playlist with its details and tracks, as the playlist managers load, expand and save it */
public class Playlist {
    final String id;
    final String title;
    String description;
    String author;
    String category;
    String image;
    final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * A playlist file in the app's files dir: a header (a tag and the time of writing), the
     * playlist's details, then the track count and each track's title, description, location and
     * type. open reads the header, read the rest; write writes a whole file.
     */
    public static class PlaylistFile {
        public enum FileState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        private static final String TAG = "playlist";

        /** Set to CANCELLED from the main thread to stop a read or write. */
        volatile FileState state = FileState.PENDING;
        /** When the file was written, set by open. */
        long timestamp;
        private final Playlist playlist;
        private DataInputStream input;

        PlaylistFile() {
            this(null);
        }

        PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /** @throws java.io.FileNotFoundException when the file is missing */
        void open(Context context, String name) throws IOException {
            setState(FileState.RUNNING);
            try {
                input = new DataInputStream(new BufferedInputStream(context.openFileInput(name)));
                if (!TAG.equals(input.readUTF())) throw new IOException("Not a playlist file: " + name);
                timestamp = input.readLong();
            } catch (IOException e) {
                setState(FileState.FAILED);
                if (input != null) input.close();
                throw e;
            }
        }

        Playlist read(Context context) throws IOException {
            try {
                Playlist result = new Playlist(input.readUTF(), input.readUTF());
                result.description = input.readUTF();
                result.author = input.readUTF();
                result.category = input.readUTF();
                result.image = input.readUTF();
                for (int count = input.readInt(); count > 0; count--) {
                    stopIfCancelled();
                    result.tracks.add(new AudioItem(input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF()));
                }
                setState(FileState.DONE);
                return result;
            } catch (IOException e) {
                setState(FileState.FAILED);
                throw e;
            } finally {
                input.close();
            }
        }

        void write(Context context, String name) throws IOException {
            setState(FileState.RUNNING);
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(name, Context.MODE_PRIVATE)))) {
                output.writeUTF(TAG);
                output.writeLong(System.currentTimeMillis());
                writeTexts(output, playlist.id, playlist.title, playlist.description, playlist.author,
                        playlist.category, playlist.image);
                output.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) {
                    stopIfCancelled();
                    writeTexts(output, track.title, track.description, track.location, track.trackType);
                }
                setState(FileState.DONE);
            } catch (IOException e) {
                setState(FileState.FAILED);
                throw e;
            }
        }

        private static void writeTexts(DataOutputStream output, String... texts) throws IOException {
            for (String text : texts) output.writeUTF(text != null ? text : "");
        }

        private void stopIfCancelled() throws InterruptedIOException {
            if (isCancelled()) throw new InterruptedIOException("Cancelled");
        }

        /** A cancel set from the main thread is kept. */
        private void setState(FileState newState) {
            if (state != FileState.CANCELLED) state = newState;
        }

        boolean isCancelled() {
            return state == FileState.CANCELLED;
        }

        boolean hasFailed() {
            return state == FileState.FAILED;
        }

        boolean isRunning() {
            return state == FileState.RUNNING;
        }

        boolean isPending() {
            return state == FileState.PENDING;
        }
    }

    /** Builds a new playlist with the given id and title, the details set on it and the tracks added */
    public static class PlaylistExpander {
        private enum ExpanderState { PENDING, RUNNING, DONE, CANCELLED }

        private volatile ExpanderState state = ExpanderState.PENDING;
        private final Playlist playlist;
        String description;
        String author;
        String category;
        String image;

        PlaylistExpander(String id, String title) {
            playlist = new Playlist(id, title);
        }

        /** Adds one track for each entry of the four arrays. */
        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (state == ExpanderState.PENDING) state = ExpanderState.RUNNING;
            for (int i = 0; i < files.length && !isCancelled(); i++)
                playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            return this;
        }

        /** @return the new playlist, or null once cancelled */
        Playlist build() {
            if (isCancelled()) return null;
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.image = image;
            state = ExpanderState.DONE;
            return playlist;
        }

        void cancel() {
            state = ExpanderState.CANCELLED;
        }

        boolean isCancelled() {
            return state == ExpanderState.CANCELLED;
        }

        boolean isRunning() {
            return state == ExpanderState.RUNNING;
        }

        boolean isPending() {
            return state == ExpanderState.PENDING;
        }
    }
}
