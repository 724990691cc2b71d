package com.renterex.suarahantuterseramterlengkapterbaru;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Builds a Playlist: its values through the withX calls, its tracks from another playlist and
 * from the four resource arrays. cancel() may come from another thread; build() then gives null.
 */
public class PlaylistExpander {

    private static final AtomicReferenceFieldUpdater<PlaylistExpander, TaskState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistExpander.class, TaskState.class, "state");

    private volatile TaskState state = TaskState.PENDING;
    private final Playlist playlist;

    public PlaylistExpander(String id, String name) {
        playlist = new Playlist(id, name);
    }

    public PlaylistExpander withDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistExpander withTracks(List<Playlist.Track> tracks) {
        playlist.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander withCurrentTrack(int currentTrack) {
        playlist.currentTrack = currentTrack;
        return this;
    }

    public PlaylistExpander withRepeatMode(int repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander withExtras(Map<String, String> extras) {
        playlist.extras = new HashMap<>(extras);
        return this;
    }

    public PlaylistExpander withOptions(Map<String, String> options) {
        playlist.options = new HashMap<>(options);
        return this;
    }

    public PlaylistExpander withArtwork(String artwork) {
        playlist.artwork = artwork;
        return this;
    }

    public PlaylistExpander withCategory(String category) {
        playlist.category = category;
        return this;
    }

    public PlaylistExpander withAuthor(String author) {
        playlist.author = author;
        return this;
    }

    public PlaylistExpander withVersion(String version) {
        playlist.version = version;
        return this;
    }

    public PlaylistExpander withDate(long date) {
        playlist.date = date;
        return this;
    }

    /** Appends one track per file, with the other arrays' items at the same index. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        TaskState.advance(STATE, this, TaskState.RUNNING);
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            playlist.tracks.add(new Playlist.Track(files[i], titles[i], descriptions[i], types[i]));
        }
        return this;
    }

    /** The playlist, or null once cancel() was called. */
    public Playlist build() {
        return TaskState.advance(STATE, this, TaskState.FINISHED) ? playlist : null;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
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
}
