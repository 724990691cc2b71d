/*
 * Keeps the audio cache as a HashMap from uri string to CacheItem and implements CacheStore over
 * it. The readers never add an entry and fall back to a fresh empty CacheItem for an untracked
 * uri. Every setter goes through entry, so calling one starts tracking the uri. Only setStatus
 * tells the observer, and only when the status really changes. The map crosses a Parcel as one
 * Serializable, the same form AudioCacheSaver writes to disk, and the observer is not carried with
 * it.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * The audio cache as a map of uri to CacheItem. It is Parcelable so that it can travel to
 * AudioCacheSaver and back from AudioCacheLoader as the AUDIO_CACHE extra.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * One instance shared by every user of EMPTY; its setters still add entries to its map, as in
     * any other instance.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Visible in the package so AudioCacheSaver can serialize the raw map.
     */
    final HashMap<String, CacheItem> items;
    private CacheObserver observer;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    /**
     * Uses the given map itself rather than a copy; the loader and CREATOR pass in a map just read
     * back.
     */
    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /**
     * The uri's entry, made when it is missing.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A new empty item on each call, so changing the returned item of an untracked uri leaves
        // the cache untouched.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public boolean isCached(String uri) {
        // False for an untracked uri, since the empty item's flag is false.
        return getItem(uri).flag;
    }

    @Override
    public boolean isTracked(String uri) {
        // Tracked means the uri has an entry, whatever its status; any setter creates one.
        return items.containsKey(uri);
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        CacheItem item = entry(uri);
        // Setting the same status again is a no-op, so repeated calls reach the observer once.
        if (item.status != status) {
            item.status = status;
            if (observer != null) {
                observer.statusChanged(uri, status);
            }
        }
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public String getFileName(String uri) {
        // For an untracked uri the path is empty, and so is the name.
        return new File(getFilePath(uri)).getName();
    }

    /**
     * The app's own folder on external storage, found without a Context.
     */
    @Override
    public String getCacheDirPath() {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.renterex.suarahantuterseramterlengkapterbaru/cache";
    }

    /**
     * A file in the cache folder named after a hash of the whole uri, with the extension of the
     * uri's last path segment.
     */
    @Override
    public String generatePath(String uri) {
        // For a uri ending in /song.mp3 the segment is song.mp3 and the extension .mp3; with no
        // dot or no segment there is no extension. The name-based UUID gives the same uri the same
        // path every time.
        String name = Uri.parse(uri).getLastPathSegment();
        int dot = (name != null) ? name.lastIndexOf('.') : -1;
        String extension = (dot >= 0) ? name.substring(dot) : "";
        return getCacheDirPath() + "/" + UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)) + extension;
    }

    @Override
    public void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public void setFlag(String uri, boolean flag) {
        entry(uri).flag = flag;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheStatus status) {
        // Progress is stored before the status, so an observer told of the new status can already
        // read the matching progress.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public void setObserver(CacheObserver observer) {
        this.observer = observer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the map is written, so the copy built from the parcel has no observer until
        // setObserver is called.
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            // Reads back the single Serializable that writeToParcel wrote.
            return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
