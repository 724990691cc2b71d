package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * The observer of a cache map that AudioCacheLoader loaded: it tells the service that owns the
 * loader receiver, as ServiceCacheObserver does.
 */
public class LoaderCacheObserver extends ServiceCacheObserver {
    public LoaderCacheObserver(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
