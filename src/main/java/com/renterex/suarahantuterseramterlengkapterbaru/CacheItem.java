package com.renterex.suarahantuterseramterlengkapterbaru;

import java.io.Serializable;

/**
 * One uri's entry in the audio cache: its local path, status, download progress and the flag
 * that is set once the file is complete.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String path = "";
    CacheStatus status = CacheStatus.NONE;
    int progress;
    boolean flag;

    /**
     * The entry of a uri the cache does not track.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
