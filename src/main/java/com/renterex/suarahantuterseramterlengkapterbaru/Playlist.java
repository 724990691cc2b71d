package com.renterex.suarahantuterseramterlengkapterbaru;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A playlist: its id, name and other values, and its tracks. Only PlaylistExpander fills one in;
 * PlaylistCache saves it with Java serialization.
 */
public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One item of each of the four resource arrays: file, title, description and type. */
    public static class Track implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String file;
        private final String title;
        private final String description;
        private final String type;

        Track(String file, String title, String description, String type) {
            this.file = file;
            this.title = title;
            this.description = description;
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }
    }

    private final String id;
    private final String name;
    String description;
    final List<Track> tracks = new ArrayList<>();
    int currentTrack;
    int repeatMode;
    HashMap<String, String> extras = new HashMap<>();
    HashMap<String, String> options = new HashMap<>();
    String artwork;
    String category;
    String author;
    String version;
    long date;

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    public String getVersion() {
        return version;
    }

    public long getDate() {
        return date;
    }
}
