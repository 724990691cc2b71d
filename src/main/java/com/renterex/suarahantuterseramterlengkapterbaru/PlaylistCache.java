package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Saves a playlist and the time of the save to an app-private file, and loads both back. Setting
 * state to CANCELLED from another thread stops a load, which then stays CANCELLED.
 */
public class PlaylistCache {

    private static final AtomicReferenceFieldUpdater<PlaylistCache, TaskState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistCache.class, TaskState.class, "state");

    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in System.currentTimeMillis() time. */
    long timestamp;
    private Playlist playlist;

    public PlaylistCache() {
    }

    public PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Writes the playlist and the time of this save to the app's private file of that name. */
    public void save(Context context, String filename) throws IOException {
        if (!TaskState.advance(STATE, this, TaskState.RUNNING)) {
            return;
        }
        timestamp = System.currentTimeMillis();
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            out.writeLong(timestamp);
            out.writeObject(playlist);
        } catch (IOException e) {
            TaskState.advance(STATE, this, TaskState.FAILED);
            throw e;
        }
        TaskState.advance(STATE, this, TaskState.FINISHED);
    }

    /**
     * Reads back what save wrote. Throws FileNotFoundException when the file is absent and
     * IOException when it cannot be read; a file that reads but does not decode leaves FAILED.
     */
    public void load(Context context, String filename) throws IOException {
        if (!TaskState.advance(STATE, this, TaskState.RUNNING)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            TaskState.advance(STATE, this, TaskState.FAILED);
            throw e;
        }
        if (isCancelled()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray()))) {
            long savedAt = in.readLong();
            playlist = (Playlist) in.readObject();
            timestamp = savedAt;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            TaskState.advance(STATE, this, TaskState.FAILED);
            return;
        }
        TaskState.advance(STATE, this, TaskState.FINISHED);
    }

    /** The playlist load read. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }
}
