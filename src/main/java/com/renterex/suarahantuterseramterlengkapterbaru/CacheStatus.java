package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * Where one cached uri stands: not tracked, waiting, being fetched, fetched, ready to play,
 * cancelled or failed.
 */
public enum CacheStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR
}
