/*
 * The contract AudioCacheMap implements for the audio cache, keyed by uri string. Reads report on
 * one uri and setters change one field of its entry. generatePath gives a file path for a uri, and
 * getCacheDirPath gives the folder it lies in. setObserver names the listener for status changes.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * The audio cache: for each uri, its local file, status, progress and completion flag.
 */
public interface CacheStore {
    CacheItem getItem(String uri);

    boolean isCached(String uri);

    boolean isTracked(String uri);

    CacheStatus getStatus(String uri);

    void setStatus(String uri, CacheStatus status);

    String getFilePath(String uri);

    void setPath(String uri, String path);

    String getFileName(String uri);

    String getCacheDirPath();

    String generatePath(String uri);

    void setProgress(String uri, int progress);

    void setFlag(String uri, boolean flag);

    /**
     * Sets progress and status in one call.
     */
    void setProgressStatus(String uri, int progress, CacheStatus status);

    /**
     * AudioCacheMap keeps one observer, and a new call replaces the old one.
     */
    void setObserver(CacheObserver observer);
}
