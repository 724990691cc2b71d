package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * Told when the status of a cache entry changes.
 */
public interface CacheObserver {
    void statusChanged(String uri, CacheStatus status);
}
